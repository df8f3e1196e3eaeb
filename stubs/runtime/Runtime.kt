// Stand-in for the Kotlin runtime's Lazy alias and its failure value in a continuation's result.
package runtime

typealias LazyValue<T> = Lazy<T>

object Failures {
    class Failure(@JvmField val exception: Throwable)

    @JvmStatic
    fun create(exception: Throwable): Any = Failure(exception)
}
