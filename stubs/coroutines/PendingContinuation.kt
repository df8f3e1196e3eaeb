// Stand-in for kotlinx.coroutines' cancellable continuation: hands on to a waiting Continuation.
package coroutines

import runtime.Failures
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation

class PendingContinuation(private val continuation: Continuation<Any?>) {
    fun cancel(cause: Throwable?) {
        continuation.resumeWith(Result.failure(cause ?: CancellationException()))
    }

    fun resumeWith(result: Any?) {
        continuation.resumeWith(if (result is Failures.Failure) Result.failure(result.exception) else Result.success(result))
    }
}
