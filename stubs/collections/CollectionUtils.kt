// Stand-in for the Kotlin runtime's toList.
package collections

object CollectionUtils {
    fun <T> toList(collection: Collection<T>): List<T> = ArrayList(collection)
}
