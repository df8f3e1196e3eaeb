// Stand-in for the Kotlin runtime's Pair.
package A6

typealias i_2<A, B> = Pair<A, B>
