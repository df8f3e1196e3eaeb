// Stand-in for WorkManager's ListenableWorker and WorkerParameters.
package androidx.work

import android.content.Context

/**
 * This one holds nothing, while WorkManager's WorkerParameters carries the work id, input data and
 * tags.
 */
class WorkerParameters

abstract class ListenableWorker(@JvmField val context: Context, @JvmField val workerParams: WorkerParameters) {
    /** Set once the worker has been started. */
    var isUsed = false
}
