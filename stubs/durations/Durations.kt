// Stand-in for the library's default timeout, in minutes.
package durations

object Durations {
    const val defaultTimeout = 5L
}
