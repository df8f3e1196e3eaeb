/*
 * Wraps one payload and exposes helpers that each cast it to the type they need: a main-thread
 * Handler for posting and removing runnables, a Calendar for a time-and-date string, a nested
 * string map guarded by its own lock, an analytics delegate for bundles, an event bridge for tag
 * checks, and a Type for building empty EnumSets. The Int constructor creates a registry, handler,
 * calendar or map, and the other constructors wrap a given object. Calling a helper on an instance
 * that holds another payload type throws ClassCastException.
 */
package app.remoteconfig

import handlers.HandlerUtils
import events.BundleConsumer
import typeface.TypefaceProvider
import listeners.ConcurrentRegistry
import carriers.TagCarrier
import encoding.CharsetConstants
import callbacks.SessionCallbacks
import analytics.AnalyticsDelegate
import kolmachikhin.alexander.epictodolist.ui.MainActivity
import errors.IllegalDataException
import factories.Disposable
import readers.CharsetStreamReader
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import android.util.Log
import java.io.FileInputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.EnumSet
import java.util.LinkedHashMap
import java.util.Locale

class MiscHelper(val payload: Any?) : BundleConsumer, Disposable {

    constructor(i: Int) : this(when (i) {
        5 -> ConcurrentRegistry<Any?>()
        9 -> {
            val mainLooper = Looper.getMainLooper()
            // From API 28 the platform helper creates an asynchronous handler directly. Below
            // that, the three-argument constructor is tried with async set to true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                HandlerUtils.createAsync(mainLooper)
            } else {
                // older releases only expose the (Looper, Callback, boolean) constructor through reflection
                try {
                    Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
                        .newInstance(mainLooper, null, true)
                } catch (e: IllegalAccessException) {
                    Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                    Handler(mainLooper)
                } catch (e: InstantiationException) {
                    Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                    Handler(mainLooper)
                } catch (e: NoSuchMethodException) {
                    Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                    Handler(mainLooper)
                } catch (e: InvocationTargetException) {
                    val cause = e.cause
                    if (cause is RuntimeException) throw cause
                    if (cause is Error) throw cause
                    throw RuntimeException(cause)
                }
            }
        }
        10 -> Calendar.getInstance()
        else -> LinkedHashMap<String, Any>()
    })

    constructor(typefaceProvider: TypefaceProvider) : this(typefaceProvider as Any?)

    /**
     * callbacks is discarded; only the bridge is kept, which is what assertTagSeen needs.
     */
    constructor(bridge: AppEventBridge, callbacks: SessionCallbacks) : this(bridge)

    /**
     * Wraps the stream in a reader that uses the default charset constant; nothing is read here.
     */
    constructor(stream: FileInputStream) : this(CharsetStreamReader(stream, CharsetConstants.defaultCharset))

    fun cancelPending(runnable: Runnable?) {

        (payload as Handler).removeCallbacks(runnable)
    }

    /**
     * Delegates to the bridge's check on the carrier session's data tag, so it throws when a
     * record for that tag already exists.
     */
    fun assertTagSeen(carrier: TagCarrier, message: String) {
        val tag = carrier.session.dataTag
        (payload as AppEventBridge).assertTagAbsent(tag, message)
    }

    override fun forwardBundle(bundle: Bundle?) {
        (payload as AnalyticsDelegate).record(bundle)
    }

    /**
     * The 12-hour pattern is used only when a main activity exists and the device is not set to
     * 24-hour time; otherwise the pattern is 24-hour. Only the time part is lowercased, so PM
     * becomes pm, and the result reads like "09:05 pm, dd MMMM yyyy" in the default locale.
     */
    fun formatTimestamp(): String {
        val pattern: String
        val mainContext = MainActivity.instance
        pattern = if (mainContext != null && !DateFormat.is24HourFormat(mainContext)) {
            "hh:mm a"
        } else {
            "HH:mm"
        }
        val timePart = SimpleDateFormat(pattern).format((payload as Calendar).time).lowercase(Locale.getDefault())
        val datePart = SimpleDateFormat("dd MMMM yyyy").format((payload as Calendar).time)
        return timePart + ", " + datePart
    }

    /**
     * Locking the outer map keeps inner-map creation and the put together. Inner maps keep
     * insertion order and accept null keys and values, and a repeated inner key overwrites the
     * earlier value.
     */
    fun putNested(outerKey: String, innerKey: String?, value: String?) {
        synchronized(payload as LinkedHashMap<String, Any>) {
            var map: Any? = (payload as LinkedHashMap<String, Any>)[outerKey]
            if (map == null) {
                map = LinkedHashMap<String?, String?>()
                (payload as LinkedHashMap<String, Any>).put(outerKey, map)
            }
            (map as LinkedHashMap<String?, String?>).put(innerKey, value)
        }
    }

    /**
     * For a type such as EnumSet<Color>, returns an empty set of Color. A raw type, or a first
     * argument that is not a plain class such as a wildcard or type variable, throws
     * IllegalDataException.
     */
    override fun create(): Any? {
        val type = payload as Type
        if (type !is ParameterizedType) throw IllegalDataException("Invalid EnumSet type: " + type.toString())
        val argType = type.actualTypeArguments[0]
        if (argType !is Class<*>) throw IllegalDataException("Invalid EnumSet type: " + type.toString())
        // the element type is erased at runtime; the cast only satisfies the Enum bound
        return EnumSet.noneOf(argType as Class<Nothing>)
    }

    /**
     * Runs the runnable on the handler's looper after delayMs. cancelPending with the same
     * runnable removes it if it has not run yet.
     */
    fun scheduleDelayed(runnable: Runnable?, delayMs: Long) {

        (payload as Handler).postDelayed(runnable, delayMs)
    }
}
