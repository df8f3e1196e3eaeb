// Stand-in for the analytics service's deferred deep link parts: session state, router, logger and event log.
package deeplink

import android.content.Context
import android.os.Bundle
import android.util.Log
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

interface EventSink {
    fun onDeferredLinkResponse(what: Int, e: IOException?, data: ByteArray?)
}

class DeepLinkService(@JvmField val context: Context) {
    class SessionState {
        @JvmField
        val deferredChecked = AtomicBoolean()
    }

    /** Keeps the deep link for the app with its click time; a link already kept is not routed again. */
    class Router(@JvmField val service: DeepLinkService) {
        var deepLink: String? = null
            private set
        var clickTimestamp = 0.0
            private set

        fun routeDeepLink(url: String, clickTimestamp: Double): Boolean {
            if (url == deepLink) return false
            deepLink = url
            this.clickTimestamp = clickTimestamp
            return true
        }
    }

    class LogChannel(private val priority: Int) {
        fun info(message: String) {
            Log.println(priority, TAG, message)
        }

        fun warn(message: String, a: Any?, b: Any?, c: Any?) {
            Log.println(priority, TAG, "$message: $a, $b, $c")
        }

        fun error(code: Int, message: String, e: Throwable?) {
            Log.println(priority, TAG, "$message: $code, $e")
        }

        fun report(e: Throwable, message: String) {
            Log.println(priority, TAG, "$message: $e")
        }
    }

    class Logger {
        @JvmField val infoLog = LogChannel(Log.INFO)
        @JvmField val errorLog = LogChannel(Log.WARN)
        @JvmField val parseErrorLog = LogChannel(Log.ERROR)
    }

    class Analytics {
        /** Each logged event: its origin, name and parameters. */
        val events = ArrayList<Triple<String, String, Bundle>>()

        fun logEvent(origin: String, name: String, params: Bundle) {
            events.add(Triple(origin, name, params))
        }
    }

    @JvmField val sessionState = SessionState()
    @JvmField val router = Router(this)
    @JvmField val logger = Logger()
    @JvmField val analytics = Analytics()

    companion object {
        const val TAG = "DeepLinkService"

        @JvmStatic
        fun checkSession(part: SessionState?) = checkNotNull(part) { "Session state not initialized" }

        @JvmStatic
        fun checkRouter(part: Router?) = checkNotNull(part) { "Router not initialized" }

        @JvmStatic
        fun checkLogger(part: Logger?) = checkNotNull(part) { "Logger not initialized" }
    }
}
