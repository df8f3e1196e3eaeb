// Stand-in for the library's values when there is no context.
package defaults

object DefaultValues {
    @JvmField
    val empty: Map<String, String> = emptyMap()
}
