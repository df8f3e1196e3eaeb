package app.data

import app.remoteconfig.MiscHelper
import configsource.ConfigListener
import configvalue.ConfigValue
import insets.InsetsCompat
import insets.InsetsListener
import insets.WindowInsetsData
import maps.ObjectMap
import remotecall.RemoteCall
import session.SessionCallbacks
import telemetry.RemoteClient
import telemetry.RemoteProxy
import workid.WorkSpecId
import worktoken.WorkSpec
import android.graphics.Rect
import android.os.Build
import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDelegateImpl
import androidx.appcompat.widget.ViewUtils
import androidx.work.impl.WorkDatabase
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.internal.measurement.ConfigurationContentLoader
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CancellableContinuation

/**
 * Every interface method casts target to the one type it expects, so each instance serves only the
 * role its constructor set it up for; any other call fails with ClassCastException.
 */
class SharedStateHolder(
    @JvmField var target: Any?,
) : SessionCallbacks, ConfigListener, InsetsListener, OnCompleteListener<Any?>, RemoteCall {

    /**
     * Kinds 6, 7, 8 and 13 get a fresh empty container; every other value falls back to
     * MiscHelper(5).
     */
    constructor(kind: Int) : this(
        target = when (kind) {
            6 -> ConcurrentLinkedQueue<Any?>()
            7 -> Rect()
            8 -> WeakHashMap<Any?, Any?>()
            13 -> LinkedHashMap<Any?, Any?>()
            else -> MiscHelper(5)
        }
    )

    override fun get(): Any? = (target as Lazy<*>).value
    override fun get(key: String): ConfigValue? = (target as ObjectMap<*, *>)[key] as ConfigValue?
    constructor(init: () -> Any?) : this(target = lazy(init))
    constructor(database: WorkDatabase) : this(target = database)
    constructor() : this(target = null)

    /**
     * Removes all entries whose key carries the given WorkSpec id and returns their values.
     */
    fun takeByWorkSpecId(workSpecId: String): List<WorkSpec> = (target as LinkedHashMap<WorkSpecId, WorkSpec>).run {
        // Matches are gathered first and removed afterwards, because removing from the map while
        // its iterator is open would throw ConcurrentModificationException.
        val result = LinkedHashMap<WorkSpecId, WorkSpec>()
        val iterator = iterator()
        while (iterator.hasNext()) {
            val (key, value) = iterator.next()
            if (key.workSpecId == workSpecId) result[key] = value
        }
        for (k in result.keys) {
            remove(k)
        }
        // The linked map keeps the order of the source map, so the list follows registration
        // order; no match gives an empty list.
        result.values.toList()
    }

    /** Removes and returns any [WorkSpec] for the given [WorkSpecId], or `null` if none is
     * registered. */
    fun removeEntry(id: WorkSpecId): WorkSpec? =
        (target as LinkedHashMap<WorkSpecId, WorkSpec>).remove(id)

    /** Returns the [WorkSpec] associated with the given [WorkSpecId], creating and
     * registering a new one if none exists. */
    fun getOrCreate(id: WorkSpecId): WorkSpec = (target as LinkedHashMap<WorkSpecId, WorkSpec>).run {
        var result = this[id]
        if (result == null) {
            result = WorkSpec(id)
            put(id, result)
        }
        result
    }

    // Sends the held TelemetryData (or a null marker) to the remote service as a one-way
    // transaction, then completes the pending task.
    override fun writeTelemetryData(client: Any?, completion: Any?) {
        val remoteClient = client as RemoteClient
        val source = completion as TaskCompletionSource<Any?>
        val proxy = remoteClient.getService() as RemoteProxy
        // The presence flag written below lets the receiving side tell a null TelemetryData from
        // an empty one.
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(proxy.interfaceToken)
        val telemetryData = target as TelemetryData?
        if (telemetryData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            telemetryData.writeToParcel(parcel, 0)
        }
        try {
            // A one-way call returns without a reply, hence the null reply parcel; finally
            // recycles the parcel even when transact throws.
            proxy.binder.transact(IBinder.FIRST_CALL_TRANSACTION, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            parcel.recycle()
        }
        // Completion is signalled once the call is sent, not once the remote side has handled it;
        // a throwing transact skips this line.
        source.setResult(null)
    }

    // Reads the key/value rows of the configuration content provider. When the provider,
    // the query or the read fails, an empty map is returned and a warning is logged.
    fun loadConfiguration(): Any {
        val holder = target as ConfigurationContentLoader
        // Released in the finally block on every path after this point, including the early
        // returns inside try.
        val pm = holder.contentResolver.acquireUnstableContentProviderClient(holder.uri)
        if (pm == null) {
            Log.w("ConfigurationContentLdr", "Unable to acquire ContentProviderClient, using default values")
            return Collections.emptyMap<String, String>()
        }
        try {
            val cursor = pm.query(holder.uri, ConfigurationContentLoader.PROJECTION, null, null, null) ?: run {
                Log.w("ConfigurationContentLdr", "ContentProvider query returned null cursor, using default values")
                return Collections.emptyMap<String, String>()
            }
            cursor.use { c ->
                val count = c.count
                // Zero rows returns the shared empty map without allocating.
                if (count == 0) return Collections.emptyMap<String, String>()
                val config: MutableMap<String, String> =
                    if (count <= 256) ObjectMap<String, String>(count) else HashMap<String, String>(count, 1.0f)
                while (c.moveToNext()) {
                    // A repeated key keeps the value of its last row.
                    config[c.getString(0)] = c.getString(1)
                }
                // Stopping before the end means the provider failed mid-read; partial rows are
                // dropped, not returned.
                return if (c.isAfterLast) {
                    config
                } else {
                    Log.w("ConfigurationContentLdr", "Cursor read incomplete (ContentProvider dead?), using default values")
                    Collections.emptyMap<String, String>()
                }
            }
        } catch (e: RemoteException) {
            Log.w("ConfigurationContentLdr", "ContentProvider query failed, using default values", e)
        } finally {
            pm.release()
        }
        // Reached only after a RemoteException.
        return Collections.emptyMap<String, String>()
    }

    // Moves the top system inset into the action mode bar's margins and keeps the status guard
    // view behind it in size and colour; the top inset is consumed while the guard is shown.
    override fun applyWindowInsets(v: View, originalInsets: WindowInsetsData): WindowInsetsData {
        // Kept to compare with newTop; the insets are rebuilt only if the top value changed.
        val oldTop = originalInsets.top()
        val delegate = target as AppCompatDelegateImpl
        var newTop = originalInsets.top()
        var overlayVisible = 0
        // Without the bar or its margin params only the guard's visibility below is updated.
        if (delegate.mActionModeView != null && delegate.mActionModeView.getLayoutParams() is ViewGroup.MarginLayoutParams) {
            val lp = delegate.mActionModeView.getLayoutParams() as ViewGroup.MarginLayoutParams
            var marginChanged = true
            if (delegate.mActionModeView.isShown()) {
                if (delegate.mTempRect1 == null) {
                    // Both rects are allocated once and reused on later calls.
                    delegate.mTempRect1 = Rect()
                    delegate.mTempRect2 = Rect()
                }
                val ri = delegate.mTempRect1
                val rci = delegate.mTempRect2
                ri.set(originalInsets.left(), originalInsets.top(), originalInsets.right(), originalInsets.bottom())
                val group = delegate.mSubDecor
                // Older releases reach the hidden computeFitSystemWindows by reflection; the init flag
                // is set before the lookup, so a missing method is searched for only once. If the
                // call fails, ri keeps the raw insets.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ViewUtils.Api29Impl.computeFitSystemWindows(group, ri, rci)
                } else {
                    if (!ViewUtils.sInitComputeFitSystemWindowsMethod) {
                        ViewUtils.sInitComputeFitSystemWindowsMethod = true
                        try {
                            val method = View::class.java.getDeclaredMethod("computeFitSystemWindows", Rect::class.java, Rect::class.java)
                            ViewUtils.sComputeFitSystemWindowsMethod = method
                            if (!method.isAccessible) {
                                ViewUtils.sComputeFitSystemWindowsMethod.setAccessible(true)
                            }
                        } catch (e: NoSuchMethodException) {
                            Log.d("ViewUtils", "Could not find method computeFitSystemWindows. Oh well.")
                        }
                    }
                    val method = ViewUtils.sComputeFitSystemWindowsMethod
                    if (method != null) {
                        try {
                            method.invoke(group, ri, rci)
                        } catch (e: Exception) {
                            Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", e)
                        }
                    }
                }
                val top = ri.top
                val left = ri.left
                val right = ri.right
                val rootInsets = InsetsCompat.ViewInsets.of(delegate.mSubDecor)
                val insetLeft = if (rootInsets == null) 0 else rootInsets.left()
                val insetRight = if (rootInsets == null) 0 else rootInsets.right()
                var shownMarginChanged = false
                // Margins are written only when they differ, so unchanged insets cause no
                // setLayoutParams call and no relayout.
                if (lp.topMargin != top || lp.leftMargin != left || lp.rightMargin != right) {
                    lp.topMargin = top
                    lp.leftMargin = left
                    lp.rightMargin = right
                    shownMarginChanged = true
                }
                val context = delegate.mContext
                // The guard is created once, the first time top is positive; it starts GONE, full
                // width, gravity TOP|LEFT, as tall as the top margin.
                if (top > 0 && delegate.mStatusGuard == null) {
                    delegate.mStatusGuard = View(context)
                    delegate.mStatusGuard.setVisibility(View.GONE)
                    val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lp.topMargin, Gravity.TOP or Gravity.LEFT)
                    params.leftMargin = insetLeft
                    params.rightMargin = insetRight
                    delegate.mSubDecor.addView(delegate.mStatusGuard, -1, params)
                } else if (delegate.mStatusGuard != null) {
                    val overlayLp = delegate.mStatusGuard.getLayoutParams() as ViewGroup.MarginLayoutParams
                    if (overlayLp.height != lp.topMargin || overlayLp.leftMargin != insetLeft || overlayLp.rightMargin != insetRight) {
                        overlayLp.height = lp.topMargin
                        overlayLp.leftMargin = insetLeft
                        overlayLp.rightMargin = insetRight
                        delegate.mStatusGuard.setLayoutParams(overlayLp)
                    }
                }
                val hasGuard = delegate.mStatusGuard != null
                if (hasGuard && delegate.mStatusGuard.getVisibility() != View.VISIBLE) {
                    val overlay = delegate.mStatusGuard
                    val color: Int
                    // The colour is picked while the guard is still hidden, before it is shown below.
                    if ((overlay.getWindowSystemUiVisibility() and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0) {
                        color = context.getColor(2131099654)
                    } else {
                        color = context.getColor(2131099653)
                    }
                    overlay.setBackgroundColor(color)
                }
                // Unless mOverlayActionMode is set, the top inset is consumed while a guard exists,
                // so it is not applied a second time below the guard.
                if (!delegate.mOverlayActionMode && hasGuard) {
                    newTop = 0
                }
                overlayVisible = if (hasGuard) 1 else 0
                marginChanged = shownMarginChanged
            } else if (lp.topMargin != 0) {
                lp.topMargin = 0
            } else {
                marginChanged = false
            }
            if (marginChanged) {
                delegate.mActionModeView.setLayoutParams(lp)
            }
        }
        val guard = delegate.mStatusGuard
        if (guard != null) {
            guard.setVisibility(if (overlayVisible != 0) View.VISIBLE else View.GONE)
        }
        return InsetsCompat.applyInsets(v, if (oldTop != newTop) originalInsets.replace(originalInsets.left(), newTop, originalInsets.right(), originalInsets.bottom()) else originalInsets)
    }

    // Resumes the waiting continuation with the task's failure, cancellation or result.
    override fun onComplete(task: Task<Any?>) {
        val throwable = task.exception
        val continuation = target as CancellableContinuation<Any?>
        // A non-null exception always resumes with a failure; isCanceled is consulted only when
        // there is none.
        if (throwable == null) {
            if (task.isCanceled) {
                continuation.cancel(null)
            } else {
                continuation.resumeWith(Result.success(task.result))
            }
        } else {
            continuation.resumeWith(Result.failure(throwable))
        }
    }
}
