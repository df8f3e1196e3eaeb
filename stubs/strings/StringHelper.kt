// Stand-in for the Kotlin runtime's string concatenation helper.
package strings

object StringHelper {
    @JvmStatic
    fun join(first: String, separator: String, second: String) = first + separator + second
}
