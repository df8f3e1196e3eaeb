// Stand-in for Firebase's deferred provider and its handler.
package Y2

fun interface b_2 {
    fun get(): Any?
}

class a_2 {
    interface a_3 {
        fun g(provider: b_2)
    }
}
