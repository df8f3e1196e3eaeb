// Stand-in for the Kotlin runtime's string helpers, handing on to CharSequence.contains.
package W6

object m_2 {
    @JvmStatic
    fun a0(text: CharSequence, other: CharSequence) = text.contains(other)
}
