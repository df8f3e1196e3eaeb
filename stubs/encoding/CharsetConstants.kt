// Stand-in for the library's charset constants.
package encoding

import java.nio.charset.Charset

object CharsetConstants {
    @JvmField
    val defaultCharset: Charset = Charsets.UTF_8
}
