// Stand-in for AndroidX core's HandlerCompat, handing on to Handler.createAsync.
package handlers

import android.os.Handler
import android.os.Looper

object HandlerUtils {
    /**
     * This always calls Handler.createAsync, which needs API 28, while HandlerCompat also covers
     * older API levels.
     */
    @JvmStatic
    fun createAsync(looper: Looper): Handler = Handler.createAsync(looper)
}
