// Stand-in for Play services' task listener and TaskCompletionSource.
package tasks

import com.google.android.gms.tasks.Task

interface TaskListener {
    fun onComplete(task: Task<*>)
}

class TaskCompletionSource {
    @JvmField
    val task = Task<Any?>()
}
