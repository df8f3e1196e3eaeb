/*
 * Robolectric tests for top-level helpers and for MiscHelper, AppHelpers and RemoteConfigRollouts,
 * whose role depends on the constructor argument. Several helpers read global state. Tests start
 * MainActivity, or clear MainActivity.instance, before calling createOption and formatTimestamp,
 * and set process-wide flag holders before reading flags. Each test sets the state it needs itself
 * rather than relying on test order.
 */
package app.remoteconfig

import analytics.AnalyticsDelegate
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.util.JsonReader
import com.google.android.gms.internal.measurement.H4_2
import com.google.android.gms.internal.measurement.K4_2
import com.google.android.gms.internal.measurement.L4_2
import com.google.android.gms.internal.measurement.M4_2
import com.google.android.gms.internal.measurement.T4_2
import com.google.android.gms.internal.measurement.W4_2
import com.google.android.gms.internal.measurement.X4_2
import com.google.android.gms.internal.measurement.Y4_2
import com.google.android.gms.internal.measurement.m5_2
import com.google.android.gms.internal.measurement.n4_2
import com.google.android.gms.internal.measurement.o4_2
import com.google.android.gms.internal.measurement.p5_2
import com.google.android.gms.internal.measurement.t4_2
import com.google.android.gms.internal.measurement.u4_2
import com.google.android.gms.internal.measurement.v4_2
import com.google.android.gms.internal.measurement.y4_2
import com.google.firebase.components.ComponentContainer
import com.google.firebase.concurrent.ExecutorsRegistrar
import kolmachikhin.alexander.epictodolist.ui.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileInputStream
import java.io.Reader
import java.io.StringReader
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import java.util.Calendar
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    /**
     * Starting MainActivity publishes the static root layout, core and instance that the helpers
     * read.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun optionsComeFromResources() {
        start()
        // Ids 0 to 26 each have a title and two lists of two items. Any other id, such as 27,
        // gives "..." and empty lists.
        for (id in 0..26) {
            val option = createOption(id)
            assertEquals("Option $id", option.title)
            assertArrayEquals(arrayOf("Option $id, first list, item 1", "Option $id, first list, item 2"), option.firstList)
            assertArrayEquals(arrayOf("Option $id, second list, item 1", "Option $id, second list, item 2"), option.secondList)
        }
        val other = createOption(27)
        assertEquals(listOf("...", 0, 0), listOf(other.title, other.firstList.size, other.secondList.size))
    }

    @Test
    fun timestampFollowsTheDeviceClock() {
        val time = MiscHelper(Calendar.getInstance().apply { set(2026, Calendar.JANUARY, 5, 21, 7) })
        // With no running activity, the time is formatted in 24-hour style.
        MainActivity.instance = null
        assertEquals("21:07, 05 January 2026", time.formatTimestamp())
        val activity = start()
        // Once an activity exists, its TIME_12_24 setting decides: "12" gives 09:07 pm and "24"
        // gives 21:07.
        Settings.System.putString(activity.contentResolver, Settings.System.TIME_12_24, "12")
        assertEquals("09:07 pm, 05 January 2026", time.formatTimestamp())
        Settings.System.putString(activity.contentResolver, Settings.System.TIME_12_24, "24")
        assertEquals("21:07, 05 January 2026", time.formatTimestamp())
        assertTrue(MiscHelper(10).payload is Calendar)
    }

    @Test
    fun flagsOfEachKind() {
        val booleanKinds = listOf(15, 16, 17, 18, 19, 24, 25)
        for (index in booleanKinds.indices) {
            // For each of the seven boolean kinds, only its own array slot is true, so exactly one
            // kind reports true. The long array feeds kinds 14, 20, 22 and 26, and its first
            // value, 1 shl 32 or 1, reads back as the Int 1.
            u4_2.c.set(t4_2(longArrayOf(1L shl 32 or 1, 2, 3, 4), BooleanArray(7) { it == index }))
            assertEquals(booleanKinds.map { it == booleanKinds[index] }, booleanKinds.map { AppHelpers(it).i() })
        }
        assertEquals(listOf(1, 2, 3, 4), listOf(14, 20, 22, 26).map { AppHelpers(it).i() })
        // Each remaining kind reads its own holder; kind 28 reports 7 from its holder.
        Y4_2.c.set(X4_2(false)); M4_2.c.set(L4_2(false)); T4_2.c.set(W4_2(true)); o4_2.c.set(n4_2(false))
        H4_2.c.set(K4_2(true)); v4_2.c.set(y4_2(7L)); m5_2.c.set(p5_2(false))
        assertEquals(listOf(false, false, true, false, true, 7, false), listOf(12, 13, 21, 23, 27, 28, 0).map { AppHelpers(it).i() })
        val error = M.a_2("x")
        // a rethrows the very error instance it is given.
        assertSame(error, assertThrows(M.a_2::class.java) { AppHelpers(0).a(error) })
    }

    @Test
    fun arrayHelpers() {
        val owner = ArrayList<Any?>()
        val array = arrayOf<Any?>("x", "a", owner, "b")
        // rangeEquals takes an offset and a count. Elements 1 and 2 must equal the list in order,
        // and a list of a different size fails.
        assertTrue(rangeEquals(array, 1, 2, listOf("a", owner)))
        assertFalse(rangeEquals(array, 1, 2, listOf("a")))
        assertFalse(rangeEquals(array, 1, 2, listOf("a", "b")))
        // Here the numbers are start and count, so 1,3 renders indices 1 to 3, and the owner
        // itself prints as "(this Collection)".
        assertEquals("[a, (this Collection), b]", rangeToString(array, 1, 3, owner))
        // fillNulls takes an inclusive start and an exclusive end: (2,2) changes nothing, and
        // (1,3) clears indices 1 and 2.
        fillNulls(array, 2, 2)
        assertEquals("[x, a, (this Collection), b]", rangeToString(array, 0, 4, owner))
        fillNulls(array, 1, 3)
        assertEquals(listOf("x", null, null, "b"), array.toList())
    }

    @Test
    fun downloadLinksAndProgressions() {
        val target = U3.l_2()
        // A match needs a non-null Uri with host "download", a url query parameter and the U3.l_2
        // target; an x3.w_2 target is refused.
        assertTrue(isDownloadLink(Uri.parse("app://download?url=x"), target))
        assertFalse(isDownloadLink(Uri.parse("app://upload?url=x"), target))
        assertFalse(isDownloadLink(Uri.parse("app://download?file=x"), target))
        assertFalse(isDownloadLink(Uri.parse("app://download?url=x"), x3.w_2()))
        assertFalse(isDownloadLink(null, target))
        // Returns the last value reached stepping toward the end: 0,3,6,9 for step 3 and 10,7,4,1
        // for step -3. A zero step throws.
        assertEquals(9, lastProgressionElement(0, 10, 3))
        assertEquals(1, lastProgressionElement(10, 0, -3))
        assertThrows(IllegalArgumentException::class.java) { lastProgressionElement(0, 10, 0) }
    }

    @Test
    fun socketsAndBuffers() {
        // A loopback pair checks that a buffered sink over the client socket delivers bytes that a
        // buffered source over the accepted socket reads back.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            Socket(server.inetAddress, server.localPort).use { client ->
                server.accept().use { accepted ->
                    bufferSink(socketSink(client)).writeUtf8("hello").flush()
                    assertEquals("hello", bufferSource(socketSource(accepted)).readUtf8(5))
                }
            }
        }
        val cause = Exception()
        // Only an AssertionError with that message and a cause counts.
        assertTrue(isGetsockNameFailure(AssertionError("getsockname failed", cause)))
        assertFalse(isGetsockNameFailure(AssertionError("getsockname failed")))
        assertFalse(isGetsockNameFailure(AssertionError("closed", cause)))
        // The segment offsets are 3, 5 and 9, and trieIndexOf maps a byte position to its segment:
        // 2 falls in segment 0, 3 and 4 in segment 1, and 5 in segment 2.
        val bytes = streams.SegmentedByteString(Array(3) { ByteArray(0) }, intArrayOf(3, 5, 9))
        assertEquals(listOf(0, 1, 1, 2), listOf(2, 3, 4, 5).map { trieIndexOf(bytes, it) })
    }

    @Test
    fun utilities() {
        assertTrue(isMainThread())
        var onOther = true
        thread { onOther = isMainThread() }.join()
        assertFalse(onOther)
        assertTrue(stackTraceToString(IllegalStateException("boom")).startsWith("java.lang.IllegalStateException: boom"))
        val error = Exception()
        val other = Exception()
        // Adding an error to itself is ignored, so only other ends up suppressed.
        addSuppressed(error, error)
        addSuppressed(error, other)
        assertEquals(listOf(other), error.suppressed.toList())
        assertEquals("countryCode" to "DE", countryCodeParam("DE"))
    }

    @Test
    fun handlerRunsAfterDelayUnlessCancelled() {
        var runs = 0
        val handler = MiscHelper(9)
        // Posts on the main looper: nothing runs at 99 ms and the runnable runs at 100 ms.
        // cancelPending removes a posted runnable before it fires.
        handler.scheduleDelayed({ runs++ }, 100)
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(99))
        assertEquals(0, runs)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(1, runs)
        val cancelled = Runnable { runs++ }
        handler.scheduleDelayed(cancelled, 100)
        handler.cancelPending(cancelled)
        looper.idleFor(Duration.ofMillis(200))
        assertEquals(1, runs)
    }

    @Test
    fun nestedMapsBundlesAndReaders() {
        val nested = MiscHelper(0)
        // putNested creates the inner map on first use of an outer key and adds later inner keys
        // to that same map.
        nested.putNested("a", "x", "1")
        nested.putNested("a", "y", "2")
        nested.putNested("b", "x", "3")
        assertEquals(mapOf("a" to mapOf("x" to "1", "y" to "2"), "b" to mapOf("x" to "3")), nested.payload)
        val delegate = AnalyticsDelegate()
        val bundle = Bundle()
        // forwardBundle passes the same Bundle instance on, not a copy.
        MiscHelper(delegate).forwardBundle(bundle)
        assertSame(bundle, delegate.recorded.single())
        val file = File.createTempFile("text", ".txt").apply { writeText("Grüße ✓", Charsets.UTF_8) }
        // The payload is a Reader that decodes the stream as UTF-8, so non-ASCII text survives.
        assertEquals("Grüße ✓", (MiscHelper(FileInputStream(file)).payload as Reader).use { it.readText() })
    }

    /**
     * Parses one rollout assignment through the JsonReader path of role 0.
     */
    private fun rollout(json: String) = RemoteConfigRollouts(0).a(JsonReader(StringReader(json)))

    @Test
    fun rolloutAssignmentsParse() {
        // Unknown keys such as extra are skipped, and all five fields map into J2.W_2.
        val assignment = rollout("""{"rolloutVariant":{"rolloutId":"r","variantId":"v"},"parameterKey":"k","parameterValue":"p","templateVersion":3,"extra":[1]}""")
        assertEquals(J2.W_2(J2.X_2("r", "v"), "k", "p", 3), assignment)
        // All missing required fields are named together in one IllegalStateException.
        assertEquals("Missing required properties: rolloutId variantId",
            assertThrows(IllegalStateException::class.java) { rollout("""{"rolloutVariant":{}}""") }.message)
        assertEquals("Missing required properties: parameterKey",
            assertThrows(IllegalStateException::class.java) {
                rollout("""{"rolloutVariant":{"rolloutId":"r","variantId":"v"},"parameterValue":"p","templateVersion":3}""")
            }.message)
    }

    @Test
    fun valueChecks() {
        // These kinds allow zero but refuse negatives. Kinds 14 and 4 need a positive long, 11 a
        // positive double, 26 a value from 0 to 1 inclusive, and 27 and 28 a non-empty string.
        for (kind in listOf(8, 9, 10, 12, 13) + (15..25)) {
            assertEquals(listOf(true, false), listOf(0L, -1L).map { RemoteConfigRollouts(kind).c(it) })
        }
        for (kind in listOf(14, 4)) assertEquals(listOf(true, false), listOf(1L, 0L).map { RemoteConfigRollouts(kind).c(it) })
        assertEquals(listOf(true, false), listOf(0.5, 0.0).map { RemoteConfigRollouts(11).c(it) })
        assertEquals(listOf(true, true, false, false), listOf(0.0, 1.0, 1.1, -0.1).map { RemoteConfigRollouts(26).c(it) })
        for (kind in 27..28) assertEquals(listOf(true, false), listOf("a", "").map { RemoteConfigRollouts(kind).c(it) })
        // A setting built from a G1.a_2 rejects 0L.
        assertFalse(RemoteConfigRollouts(object : G1.a_2 {}).c(0L))
        // isValid refuses an empty list and accepts a non-empty one.
        assertFalse(RemoteConfigRollouts(0).isValid(emptyList<Any>()))
        assertTrue(RemoteConfigRollouts(0).isValid(listOf(1)))
    }

    @Test
    fun rolloutsWiring() {
        val interop = g3.a_2()
        // handle registers a subscriber on the interop object that the supplied provider returns.
        RemoteConfigRollouts(0).handle { interop }
        assertTrue(interop.subscriberRegistered)
        // A proxy container whose every call returns null; both roles still return the
        // ExecutorsRegistrar.b instance.
        val container = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ComponentContainer::class.java)) { _, _, _ -> null } as ComponentContainer
        assertSame(ExecutorsRegistrar.b.get(), RemoteConfigRollouts(0).create(container))
        assertSame(RemoteConfigRollouts(0).create(container), RemoteConfigRollouts(1).create(container))
        assertTrue(RemoteConfigRollouts(0).b() is c_2.a)
        // 155 is (2 + 3) * 31. For the long, Long.hashCode of 1 shl 32 or 3 is 3 xor 1 = 2, and (1
        // + 2) * 31 = 93.
        assertEquals(155, RemoteConfigRollouts.hashIntStep(2, 3, 31))
        assertEquals(3 * 31, RemoteConfigRollouts.hashLongStep(1, 31, 1L shl 32 or 3))
        val built = L4.d_2()
        val events = object : L4.c_2 { override fun a() = built }
        // buildFromJson returns what the builder's a() produced. A null builder or null JSON
        // throws NullPointerException whose message ends with the parameter name.
        assertSame(built, RemoteConfigRollouts.buildFromJson(events, "events", "json", JSONObject()))
        for ((e, j, name) in listOf(Triple(null, JSONObject(), "events"), Triple(events, null, "json"))) {
            val error = assertThrows(NullPointerException::class.java) { RemoteConfigRollouts.buildFromJson(e, "events", "json", j) }
            assertTrue(error.message!!.endsWith("parameter $name"))
        }
    }
}
