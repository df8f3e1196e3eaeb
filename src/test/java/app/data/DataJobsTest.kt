/*
 * Robolectric tests for JSON-backed decoders, the reflective worker factory on TaggedDecoder, and
 * the many roles SharedStateHolder takes depending on its constructor argument. Those roles are a
 * work-spec registry, a memoized value, a config lookup, a one-way telemetry writer, a
 * content-provider config loader, an inset handler for AppCompatDelegateImpl and a
 * Task-to-coroutine bridge. Each test builds its own decoder or holder, so tests share only
 * Robolectric's application and ShadowLog. The worker and provider classes at the top are fixtures
 * that the tests refer to by class.
 */
package app.data

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.graphics.Insets
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDelegateImpl
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.internal.measurement.ConfigurationContentLoader
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import configvalue.ConfigValue
import decoding.Decoder
import descriptors.SerialDescriptor
import insets.WindowInsetsData
import maps.ObjectMap
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import serialization.DeserializationStrategy
import serialization.SerializationException
import telemetry.RemoteClient
import telemetry.RemoteProxy
import workid.WorkSpecId
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Has the (Context, WorkerParameters) constructor that reflective creation needs, so it is the
 * success case.
 */
class TestWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params)

/**
 * Marks itself used while it is being constructed. The test expects the factory to reject such a
 * worker with IllegalStateException.
 */
class StartedWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
    init { isUsed = true }
}

/**
 * Has no two-argument constructor, so creating it by class name fails with NoSuchMethodException.
 */
class ContextWorker(context: Context) : ListenableWorker(context, WorkerParameters())

/**
 * Answers queries by the URI's last path segment. "null" returns no cursor at all. "rows" returns
 * three rows in which key "a" appears twice. Any other segment returns an empty cursor with the
 * requested columns.
 */
class ConfigProvider : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        when (uri.lastPathSegment) {
            "null" -> null
            else -> MatrixCursor(projection).apply {
                if (uri.lastPathSegment == "rows") listOf("a" to "1", "b" to "2", "a" to "3").forEach { addRow(arrayOf(it.first, it.second)) }
            }
        }
    /**
     * The write side is never exercised; these methods only satisfy the abstract class.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class DataJobsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Stub passed wherever a SerialDescriptor is required; only isNullable is overridden.
     */
    private val nullable = object : SerialDescriptor { override fun isNullable() = true }

    /**
     * Builds a new decoder on every call, so no test sees another test's decoder state.
     */
    private fun jsonDecoder() = JsonObjectValue(JSONObject().put("name", "x").put("count", 2))

    /**
     * Concrete TaggedDecoder used as the worker factory in the creation tests; its two overrides
     * only satisfy the type.
     */
    private val factory = object : TaggedDecoder() {
        override fun getStringValue() = ""
        override fun onCreateWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters) {}
    }

    @Test
    fun jsonValuesGiveTheirText() {
        // The text is compact, with no spaces, and object keys keep insertion order.
        assertEquals("""{"name":"x","count":2}""", jsonDecoder().getStringValue())
        assertEquals("""[1,"b",true]""", JsonArrayValue(JSONArray().put(1).put("b").put(true)).getStringValue())
    }

    @Test
    fun decodesThroughStrategyAndElements() {
        // Casts the decoder back to JsonObjectValue to read count. The element calls below
        // therefore have to pass the same decoder into deserialize.
        val count = object : DeserializationStrategy<Int?> {
            override val descriptor = nullable
            override fun deserialize(decoder: Decoder) = (decoder as JsonObjectValue).jsonObject.getInt("count")
        }
        val decoder = jsonDecoder()
        // Whole-value, element and nullable-element decoding all go through the strategy and yield
        // 2.
        assertEquals(2, decoder.decodeSerializableValue(count))
        assertEquals(2, decoder.decodeSerializableElement(nullable, 0, count, null))
        assertEquals(2, decoder.decodeNullableSerializableElement(nullable, 0, count, null))
        // beginStructure hands back the decoder itself, not a child decoder.
        assertSame(decoder, decoder.beginStructure(nullable))
    }

    @Test
    fun untypedCallsNameTheSubclass() {
        val decoder = jsonDecoder()
        // Each typed read, plain or per element, must throw SerializationException whose message
        // names the concrete subclass.
        for (call in listOf<() -> Any>(decoder::decodeString, decoder::decodeBoolean, decoder::decodeChar,
            decoder::decodeFloat, decoder::decodeDouble, { decoder.decodeEnum(nullable) },
            { decoder.decodeStringElement(nullable, 0) }, { decoder.decodeBooleanElement(nullable, 0) })) {
            val e = assertThrows(SerializationException::class.java) { call() }
            assertTrue(e.message, e.message!!.contains("JsonObjectValue"))
        }
        // This element read throws AbstractMethodError instead, which is a separate path from the
        // reads above.
        assertThrows(AbstractMethodError::class.java) { decoder.decodeLongElement(nullable, 0) }
    }

    @Test
    fun createsWorkerByClassName() {
        val params = WorkerParameters()
        // The factory passes the given context and parameters through unchanged, and each call
        // builds a new instance.
        val worker = factory.createWorkerInstance(context, TestWorker::class.java.name, params)
        assertTrue(worker is TestWorker)
        assertSame(context, worker.context)
        assertSame(params, worker.workerParams)
        assertNotSame(worker, factory.createWorkerInstance(context, TestWorker::class.java.name, params))
    }

    @Test
    fun workerCreationFailures() {
        // Unknown class: logs "Invalid class" and rethrows ClassNotFoundException. Missing worker
        // constructor: logs "Could not instantiate" and throws NoSuchMethodException. Non-worker
        // class: ClassCastException. Worker already used: IllegalStateException.
        assertThrows(ClassNotFoundException::class.java) { factory.createWorkerInstance(context, "no.Such", WorkerParameters()) }
        assertTrue(ShadowLog.getLogs().any { it.msg == "Invalid class: no.Such" })
        assertThrows(NoSuchMethodException::class.java) { factory.createWorkerInstance(context, ContextWorker::class.java.name, WorkerParameters()) }
        assertTrue(ShadowLog.getLogs().any { it.msg == "Could not instantiate ${ContextWorker::class.java.name}" })
        assertThrows(ClassCastException::class.java) { factory.createWorkerInstance(context, String::class.java.name, WorkerParameters()) }
        assertThrows(IllegalStateException::class.java) { factory.createWorkerInstance(context, StartedWorker::class.java.name, WorkerParameters()) }
        // The same factory call made on a JsonObjectValue throws AbstractMethodError.
        assertThrows(AbstractMethodError::class.java) { jsonDecoder().createWorkerInstance(context, TestWorker::class.java.name, WorkerParameters()) }
    }

    @Test
    fun workSpecRegistry() {
        // Argument 13 selects the registry role, keyed by WorkSpecId. getOrCreate returns the same
        // entry for an equal id, and an id that differs only in generation gets its own entry.
        // takeByWorkSpecId removes every entry for that spec string and returns them, here a0 then
        // a1, so a second take is empty. removeEntry returns the removed entry, then null.
        val holder = SharedStateHolder(13)
        val a0 = holder.getOrCreate(WorkSpecId("a"))
        assertSame(a0, holder.getOrCreate(WorkSpecId("a")))
        val b = holder.getOrCreate(WorkSpecId("b"))
        val a1 = holder.getOrCreate(WorkSpecId("a", 1))
        assertNotSame(a0, a1)
        assertEquals(listOf(a0, a1), holder.takeByWorkSpecId("a"))
        assertEquals(emptyList<Any>(), holder.takeByWorkSpecId("a"))
        assertSame(b, holder.removeEntry(WorkSpecId("b")))
        assertNull(holder.removeEntry(WorkSpecId("b")))
    }

    @Test
    fun lazyAndConfigValues() {
        var runs = 0
        // The lambda constructor memoizes: two get() calls run the initializer once, so runs ends
        // at 1.
        val lazy = SharedStateHolder { runs++; "v" }
        assertEquals("v", lazy.get())
        assertEquals("v", lazy.get())
        assertEquals(1, runs)
        val value = ConfigValue()
        // Map-backed role: get returns the stored ConfigValue instance for a present key and null
        // for an absent one.
        val config = SharedStateHolder(ObjectMap<String, ConfigValue>().apply { put("k", value) })
        assertSame(value, config.get("k"))
        assertNull(config.get("other"))
    }

    @Test
    fun writesTelemetryOneWay() {
        val received = ArrayList<Any?>()
        // Fake remote end. It checks the interface token, then records the transaction code, the
        // flags and a leading int. If bytes remain, it also reads an int and a string list.
        val binder = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface("token")
                received.addAll(listOf(code, flags, data.readInt()))
                if (data.dataAvail() > 0) received.addAll(listOf(data.readInt(), data.createStringArrayList()))
                return true
            }
        }
        val client = RemoteClient(RemoteProxy(binder, "token"))
        val source = TaskCompletionSource<Any?>()
        // With data, the call goes out as code 1 with FLAG_ONEWAY. The parcel holds presence
        // marker 1 followed by 7 and ["call"], and the task source completes successfully.
        SharedStateHolder(TelemetryData(7, listOf("call"))).writeTelemetryData(client, source)
        assertEquals(listOf(1, IBinder.FLAG_ONEWAY, 1, 7, listOf("call")), received)
        assertTrue(source.task.isSuccessful)
        received.clear()
        // Without telemetry the presence marker is 0 and nothing follows it.
        SharedStateHolder().writeTelemetryData(client, TaskCompletionSource<Any?>())
        assertEquals(listOf(1, IBinder.FLAG_ONEWAY, 0), received)
    }

    @Test
    fun loadsConfigurationRows() {
        // Registers ConfigProvider under authority "config". The loader queries the URI it is
        // given and folds the returned rows into a key-to-value map.
        Robolectric.setupContentProvider(ConfigProvider::class.java, "config")
        fun load(path: String) = SharedStateHolder(ConfigurationContentLoader(context.contentResolver, Uri.parse(path))).loadConfiguration()
        // The duplicate key "a" keeps the later row, so it maps to "3", not "1". An empty cursor,
        // a null cursor and an unregistered authority all give an empty map.
        assertEquals(mapOf("a" to "3", "b" to "2"), load("content://config/rows"))
        assertEquals(emptyMap<String, String>(), load("content://config/empty"))
        assertEquals(emptyMap<String, String>(), load("content://config/null"))
        assertEquals(emptyMap<String, String>(), load("content://absent/rows"))
    }

    @Test
    fun windowInsetsMoveIntoBarMargins() {
        // Builds a minimal delegate by hand. A sub-decor FrameLayout holds an action mode view of
        // full width and height 10. It becomes the content with decor-fits turned off so insets
        // reach it, and idling the looper lets layout settle.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val delegate = AppCompatDelegateImpl()
        delegate.mContext = activity
        delegate.mSubDecor = FrameLayout(activity)
        delegate.mActionModeView = View(activity)
        delegate.mSubDecor.addView(delegate.mActionModeView, FrameLayout.LayoutParams(-1, 10))
        activity.window.setDecorFitsSystemWindows(false)
        activity.setContentView(delegate.mSubDecor)
        delegate.mSubDecor.makeOptionalFitsSystemWindows()
        shadowOf(activity.mainLooper).idle()
        val holder = SharedStateHolder(delegate)
        fun apply(top: Int) = holder.applyWindowInsets(delegate.mSubDecor,
            WindowInsetsData(WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, top, 0, 0)).build()))

        // With the action mode view visible and not overlaid, a top inset of 50 is consumed
        // (returned top is 0). It moves into the view's top margin, and a status guard of full
        // width and height 50 becomes visible.
        assertEquals(0, apply(50).top())
        assertEquals(50, (delegate.mActionModeView.layoutParams as FrameLayout.LayoutParams).topMargin)
        val guard = delegate.mStatusGuard
        assertEquals(listOf(-1, 50, View.VISIBLE), listOf(guard.layoutParams.width, guard.layoutParams.height, guard.visibility))
        assertEquals(activity.getColor(0x7f060005), (guard.background as android.graphics.drawable.ColorDrawable).color)
        // Reapplying with 80 resizes the same guard rather than creating another one.
        apply(80)
        assertEquals(80, guard.layoutParams.height)
        // In overlay mode the inset passes through unconsumed, so top stays 80.
        delegate.mOverlayActionMode = true
        assertEquals(80, apply(80).top())

        // Once the action mode view is gone, the inset handling clears its margin and hides the
        // guard.
        delegate.mActionModeView.visibility = View.GONE
        apply(80)
        assertEquals(0, (delegate.mActionModeView.layoutParams as FrameLayout.LayoutParams).topMargin)
        assertEquals(View.GONE, guard.visibility)

        // The light status bar flag makes the guard take its other colour resource on the next
        // application.
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        delegate.mActionModeView.visibility = View.VISIBLE
        shadowOf(activity.mainLooper).idle()
        apply(80)
        assertEquals(activity.getColor(0x7f060006), (guard.background as android.graphics.drawable.ColorDrawable).color)
    }

    /**
     * Starts a suspending block that hands its continuation to a holder whose onComplete resumes
     * it from the task. The test tasks are already complete, so the outcome is captured before
     * startCoroutine returns, which the !! relies on.
     */
    private fun resume(task: Task<Any?>): Result<Any?> {
        var outcome: Result<Any?>? = null
        val wait: suspend () -> Any? = { suspendCancellableCoroutine { SharedStateHolder(it).onComplete(task) } }
        wait.startCoroutine(Continuation(EmptyCoroutineContext) { outcome = it })
        return outcome!!
    }

    @Test
    fun taskResumesCoroutine() {
        // A successful task resumes with its value, a failed one with the same exception instance,
        // and a cancelled one with CancellationException.
        assertEquals("r", resume(Tasks.forResult("r")).getOrThrow())
        val failure = IllegalStateException("x")
        assertSame(failure, resume(Tasks.forException(failure)).exceptionOrNull())
        assertTrue(resume(Tasks.forCanceled()).exceptionOrNull() is CancellationException)
    }
}
