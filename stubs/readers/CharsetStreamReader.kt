// Stand-in for the library's stream reader, handing on to InputStreamReader.
package readers

import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

class CharsetStreamReader(stream: InputStream, charset: Charset) : InputStreamReader(stream, charset)
