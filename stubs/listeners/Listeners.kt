// Stand-in for the libraries' task listeners, breadcrumb listener and listener registry.
package listeners

import android.os.Bundle

interface SuccessListener {
    fun onSuccess(result: Any?)
}

interface FailureListener {
    fun onFailure(e: Exception)
}

interface ResultListener {
    fun recordBreadcrumb(event: Bundle, eventName: String)
}

class ConcurrentRegistry<T>
