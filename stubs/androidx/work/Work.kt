// Stand-in for WorkManager's ListenableWorker (c_2) and WorkerParameters.
package androidx.work

import android.content.Context

class WorkerParameters

abstract class c_2(@JvmField val context: Context, @JvmField val workerParams: WorkerParameters) {
    /** Set once the worker has been started. */
    @JvmField
    var d = false
}
