// Stand-in for the Kotlin runtime's owning collection type.
package B6

open class f_2<E>
