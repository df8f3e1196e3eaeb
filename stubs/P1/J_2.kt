// Stand-in for the library's value supplier.
package P1

interface J_2 {
    fun i(): Any?
}
