// Stand-in for the measurement library's value check interfaces.
package x4

interface p_2

interface j_2 {
    fun isValid(list: List<*>): Boolean
}
