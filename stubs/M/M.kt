// Stand-in for the library's failure handler and its failure type.
package M

open class a_2(message: String?) : Exception(message)

interface b_2 {
    fun a(error: a_2): Any?
}
