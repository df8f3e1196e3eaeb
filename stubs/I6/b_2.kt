// Stand-in for the Kotlin runtime's platform helper, handing on to Throwable.addSuppressed.
package I6

class b_2 {
    fun a(receiver: Throwable, exception: Throwable) = receiver.addSuppressed(exception)

    companion object {
        @JvmField
        val a = b_2()
    }
}
