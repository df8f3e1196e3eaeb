// Stand-in for the library's log tag: a name, used as a map key.
package tags

data class LogTag(val name: String)
