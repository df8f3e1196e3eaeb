// Stand-in for the Kotlin runtime's string concatenation helper.
package B0

object x_2 {
    @JvmStatic
    fun b(text: String, value: Any?) = text + value
}
