// Stand-in for WorkManager's logger: writes through android.util.Log.
package logging

import android.util.Log

class Logger2 {
    fun error(tag: String, message: String, throwable: Throwable?) {
        // This logs every call, while WorkManager's logcat logger first checks its minimum logging
        // level.
        Log.e(tag, message, throwable)
    }

    companion object {
        private val logger = Logger2()

        @JvmStatic
        fun get(): Logger2 = logger
    }
}

object LogTags {
    const val TAG = "WorkerFactory"
}
