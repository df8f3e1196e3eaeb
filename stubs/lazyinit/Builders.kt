// Stand-in for the library's lazy builder, handing on to Kotlin's lazy.
package lazyinit

import functions.InitBlock

object Builders {
    fun createLazy(init: InitBlock): Lazy<Any?> = lazy(init)
}
