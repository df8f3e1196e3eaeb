/*
 * Robolectric tests for AppEventBridge, whose behaviour depends on the constructor argument. Its
 * roles are rewarded-ad load listener, breadcrumb recorder, JSON serializer, countdown latch,
 * deferred deep link handler, per-tag session and record store, settings parser and a constructor
 * that always fails. MiscHelper is tested beside it for tag checks and EnumSet creation. Results
 * are read back through public fields, logs and the untyped payload property.
 */
package app.remoteconfig

import ads.AdReadiness
import ads.RewardedAdState
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import appconfig.AppSettings
import appcontext.AppContext
import breadcrumbs.BreadcrumbRecorder
import callbacks.SessionCallbacks
import carriers.TagCarrier
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import deeplink.DeepLinkService
import errors.IllegalDataException
import kolmachikhin.alexander.epictodolist.ui.MainActivity
import maps.ObjectMap
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import serialization.SerializationConfig
import tags.LogTag
import java.io.IOException
import java.time.Duration
import java.util.EnumSet
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

/**
 * Exists only so reflection can read the generic field types: one EnumSet with a concrete enum
 * element and one with a wildcard.
 */
class EnumSetFields {
    @JvmField var states: EnumSet<Thread.State>? = null
    @JvmField var any: EnumSet<*>? = null
}

@RunWith(RobolectricTestRunner::class)
class AppEventBridgeTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun rewardedAdShowsWhenLoadedAndTellsWhenFailed() {
        // MainActivity is started so its static rootLayout exists to host the failure message.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var shows = 0
        val state = RewardedAdState(activity, object : RewardedAdEventListener { override fun onAdShown() { shows++ } })
        val bridge = AppEventBridge(state)
        // With a show pending, the first load shows the ad. The repeated load does not count a
        // second show, so shows stays 1.
        state.pending = Any()
        val ad = RewardedAd()
        bridge.onAdLoaded(ad)
        bridge.onAdLoaded(ad)
        assertEquals(listOf(AdReadiness.READY, ad, 1, true), listOf(state.readiness.getValue(), state.ad, shows, state.isShowing))

        val root = MainActivity.rootLayout!!
        // Failure resets readiness, ad, pending and isShowing. A null error description falls back
        // to the default apology text, which is gone after four seconds.
        bridge.onAdFailedToLoad(AdRequestError(null))
        assertEquals(listOf(AdReadiness.NOT_READY, null, null, false), listOf(state.readiness.getValue(), state.ad, state.pending, state.isShowing))
        assertEquals("Sorry, ads currently unavailable.", (root.getChildAt(0) as TextView).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(0, root.childCount)
        // A failure with no show pending displays nothing; the same "No fill" text appears only
        // once pending is set again.
        bridge.onAdFailedToLoad(AdRequestError("No fill"))
        assertEquals(0, root.childCount)
        state.pending = Any()
        bridge.onAdFailedToLoad(AdRequestError("No fill"))
        assertEquals("No fill", (root.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun breadcrumbsCarryEventJson() {
        val bundle = Bundle().apply { putString("item", "a"); putInt("count", 2) }
        // The event JSON holds the event name and the bundle's entries as a parameters object, in
        // insertion order.
        val json = JSONObject(AppEventBridge.buildEventJson(bundle, "purchase"))
        assertEquals("purchase", json.getString("name"))
        assertEquals("""{"item":"a","count":2}""", json.getJSONObject("parameters").toString())
        val recorded = ArrayList<String>()
        val bridge = AppEventBridge()
        // Breadcrumbs recorded before a receiver is registered are dropped. Afterwards each one is
        // the event JSON prefixed with "$A$:".
        bridge.recordBreadcrumb(bundle, "purchase")
        bridge.registerBreadcrumbReceiver(object : BreadcrumbRecorder { override fun record(breadcrumb: String) { recorded.add(breadcrumb) } })
        bridge.recordBreadcrumb(bundle, "purchase")
        assertEquals(listOf("\$A\$:" + AppEventBridge.buildEventJson(bundle, "purchase")), recorded)
    }

    @Test
    fun serializesToJsonText() {
        val src = linkedMapOf("list" to listOf(1, "x"), "text" to "say \"hi\"", "n" to 1.5, "ok" to true, "none" to null)
        // The first settings produce compact text and keep the null member, even though an indent
        // and a newline are given. The second produce tab-indented CRLF text with ": " separators
        // and a trailing line break, and drop the null member.
        assertEquals("""{"list":[1,"x"],"text":"say \"hi\"","n":1.5,"ok":true,"none":null}""",
            AppEventBridge(SerializationConfig(true, "  ", "\n", false)).serialize(src))
        assertEquals("{\r\n\t\"list\": [\r\n\t\t1\r\n\t]\r\n}\r\n",
            AppEventBridge(SerializationConfig(false, "\t", "\r\n", true)).serialize(mapOf("list" to listOf(1), "none" to null)))
    }

    @Test
    fun latchIsReleasedByEachOutcome() {
        // Signal, success and failure each count the latch down, so a thread waiting on it
        // finishes within the five-second join.
        for (release in listOf<(AppEventBridge) -> Unit>({ it.signal() }, { it.onSuccess("x") }, { it.onFailure(Exception()) })) {
            val bridge = AppEventBridge(5)
            val waiter = thread { (bridge.payload as CountDownLatch).await() }
            release(bridge)
            waiter.join(5000)
            assertFalse(waiter.isAlive)
        }
    }

    private fun deepLinkLogs() = ShadowLog.getLogsForTag(DeepLinkService.TAG).map { it.msg }

    @Test
    fun deferredDeepLinkIsRoutedWhenAnActivityHandlesIt() {
        val url = "app://open/list"
        // Registers an activity for the link's VIEW intent; the link only passes validation when
        // something resolves it.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = app.packageName; name = "Handler" } })
        val service = DeepLinkService(app)
        // A 204 response with link, gclid and timestamp logs one "auto" _cmp event carrying the
        // gclid and _cis "ddp", with no gbraid. It also stores the link and 12.5 on the router,
        // broadcasts the deep link action and marks the deferred check as done.
        AppEventBridge(service).onDeferredLinkResponse(204, null, """{"deeplink":"$url","gclid":"g1","timestamp":12.5}""".toByteArray())
        val (origin, name, params) = service.analytics.events.single()
        assertEquals(listOf("auto", "_cmp", "g1", "ddp", false), listOf(origin, name, params.getString("gclid"), params.getString("_cis"), params.containsKey("gbraid")))
        assertEquals(listOf(url, 12.5), listOf(service.router.deepLink, service.router.clickTimestamp))
        assertEquals("android.google.analytics.action.DEEPLINK_ACTION", shadowOf(app).broadcastIntents.single().action)
        assertTrue(service.sessionState.deferredChecked.get())

        val unhandled = DeepLinkService(app)
        // A link that no activity handles is logged as a validation failure and is neither stored
        // nor reported.
        AppEventBridge(unhandled).onDeferredLinkResponse(200, null, """{"deeplink":"other://x","gclid":"g"}""".toByteArray())
        assertNull(unhandled.router.deepLink)
        assertTrue(unhandled.analytics.events.isEmpty())
        assertTrue(deepLinkLogs().single().startsWith("Deferred Deep Link validation failed"))
    }

    @Test
    fun deferredDeepLinkFailuresAreLogged() {
        fun respond(status: Int, body: String?, e: IOException? = null) =
            AppEventBridge(DeepLinkService(app)).onDeferredLinkResponse(status, e, body?.toByteArray())
        // Five responses, one log each, in order: an empty link value even under status 304, an
        // unparsable body, an empty body, a 500 status named in the log, and an IOException whose
        // message is included.
        respond(304, """{"deeplink":""}""")
        respond(200, "{not json")
        respond(200, "")
        respond(500, "{}")
        respond(200, "{}", IOException("down"))
        val logs = deepLinkLogs()
        assertEquals(listOf("Deferred Deep Link is empty.", "Deferred Deep Link response empty."), listOf(logs[0], logs[2]))
        assertTrue(logs[1].startsWith("Failed to parse the Deferred Deep Link response."))
        assertTrue(logs[3].startsWith("Network Request for Deferred Deep Link failed") && logs[3].contains("500"))
        assertTrue(logs[4].contains("down"))
    }

    @Test
    fun tagSessionsAndRecords() {
        // Argument 8 keeps one session per LogTag. getOrCreateSession reuses the session and
        // replaces its current map with the given context, or with an empty map for null.
        // findSession also updates it, and for an unknown tag it returns null without creating an
        // entry, so payload size stays 1.
        val bridge = AppEventBridge(8)
        val session = bridge.getOrCreateSession(AppContext(mapOf("k" to "v")), LogTag("t"))!!
        assertEquals(mapOf("k" to "v"), session.current)
        assertSame(session, bridge.getOrCreateSession(null, LogTag("t")))
        assertEquals(emptyMap<String, String>(), session.current)
        assertSame(session, bridge.findSession(AppContext(mapOf("a" to "b")), LogTag("t")))
        assertEquals(mapOf("a" to "b"), session.current)
        assertNull(bridge.findSession(null, LogTag("u")))
        assertEquals(1, (bridge.payload as Map<*, *>).size)

        // Argument 0 stores TagRecords by LogTag. With no record, both checks pass. Once a record
        // exists for the tag, both throw NullPointerException.
        val records = AppEventBridge(0)
        val carrier = TagCarrier(TagCarrier.Session(LogTag("seen")))
        val seen = MiscHelper(records, object : SessionCallbacks {})
        records.assertTagAbsent(LogTag("seen"), "m")
        seen.assertTagSeen(carrier, "m")
        @Suppress("UNCHECKED_CAST")
        (records.payload as ObjectMap<LogTag, TagRecord>)[LogTag("seen")] = TagRecord()
        assertThrows(NullPointerException::class.java) { records.assertTagAbsent(LogTag("seen"), "m") }
        assertThrows(NullPointerException::class.java) { seen.assertTagSeen(carrier, "m") }
    }

    @Test
    fun settingsPickTheirTransform() {
        // Version 3 settings are read as given. Version 2 goes through a transform that yields
        // version 0, a 3600 s cache and collectReports true, whatever the input's cache_duration
        // was. An empty object throws JSONException.
        val bridge = AppEventBridge(AppSettings())
        val v3 = bridge.parseSettings(JSONObject("""{"settings_version":3,"cache_duration":60,"features":{"collect_reports":false}}"""))!!
        assertEquals(listOf(3, 60, false), listOf(v3.settingsVersion, v3.cacheDurationSeconds, v3.collectReports))
        val legacy = bridge.parseSettings(JSONObject("""{"settings_version":2,"cache_duration":60}"""))!!
        assertEquals(listOf(0, 3600, true), listOf(legacy.settingsVersion, legacy.cacheDurationSeconds, legacy.collectReports))
        assertThrows(JSONException::class.java) { bridge.parseSettings(JSONObject()) }
    }

    @Test
    fun constructorsThatFailOrBuild() {
        // The String role's create() throws IllegalDataException whose message is the given text.
        assertEquals("text", assertThrows(IllegalDataException::class.java) { AppEventBridge("text").create() }.message)
        // A field typed EnumSet of Thread.State yields an empty set of that enum. The raw class
        // and the wildcard type name no element enum, so both are rejected.
        val states = MiscHelper(EnumSetFields::class.java.getField("states").genericType).create()
        assertEquals(EnumSet.noneOf(Thread.State::class.java), states)
        for (type in listOf(EnumSet::class.java, EnumSetFields::class.java.getField("any").genericType)) {
            val e = assertThrows(IllegalDataException::class.java) { MiscHelper(type).create() }
            assertTrue(e.message!!.startsWith("Invalid EnumSet type: "))
        }
    }
}
