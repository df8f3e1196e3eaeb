// Stand-in for the library's per-tag session: refresh() takes a snapshot of the values it is bound to.
package sessions

class TagSession {
    @JvmField
    var values: Map<String, String> = emptyMap()

    var current: Map<String, String> = emptyMap()
        private set

    fun refresh() {
        current = HashMap(values)
    }
}
