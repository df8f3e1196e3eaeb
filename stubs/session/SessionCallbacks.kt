// Stand-in for the library's session callback: gives the session's value.
package session

interface SessionCallbacks {
    fun get(): Any?
}
