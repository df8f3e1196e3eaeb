/*
 * Adapts one untyped payload to many callback and helper roles, and each method casts the payload
 * to the type it needs, so an instance works only for the roles that match what it holds. The Int
 * constructor picks a latch, a session map, a timeout spec, a set or a record map; other payloads
 * come through the primary constructor or, for the breadcrumb recorder, by registration. The latch
 * callbacks count down so that a waiter resumes once. Deferred-link responses are parsed, checked
 * against installed activities and then routed. Ad load results update the shared rewarded-ad
 * state and may show the ad or a snackbar.
 */
package app.remoteconfig

import appconfig.AppSettings
import defaults.DefaultValues
import events.CompletionCallback
import breadcrumbs.BreadcrumbRecorder
import breadcrumbs.EventReceiverRegistrar
import settings.LegacySettingsTransform
import settings.SettingsData
import settings.SettingsTransform
import settings.SettingsTransformV3
import deeplink.DeepLinkService
import deeplink.EventSink
import listeners.FailureListener
import listeners.ResultListener
import listeners.SuccessListener
import ads.AdReadiness
import ads.RewardedAdState
import serialization.JsonWriter
import serialization.SerializationConfig
import appcontext.AppContext
import sessions.TagSession
import snackbar.SnackbarBuilder
import maps.ObjectMap
import errors.IllegalDataException
import factories.Disposable
import durations.Durations
import timeouts.TimeoutSpec
import tags.LogTag
import kolmachikhin.alexander.epictodolist.ui.MainActivity
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import java.io.IOException
import java.io.StringWriter
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * payload is mutable because registerBreadcrumbReceiver replaces it. A method whose cast does not
 * match the current payload throws ClassCastException.
 */
class AppEventBridge(payload: Any?) : CompletionCallback, EventReceiverRegistrar, EventSink, SuccessListener, FailureListener, ResultListener, RewardedAdLoadListener, Disposable {

    /**
     * The no-argument form leaves payload null, so recordBreadcrumb does nothing until a recorder
     * is registered.
     */
    constructor() : this(null)

    var payload: Any? = payload

    companion object {
        @JvmStatic
        public fun buildEventJson(bundle: Bundle, eventName: String): String {
            val eventParams = JSONObject()
            for (key in bundle.keySet()) {
                eventParams.put(key, bundle[key])
            }

            val json = JSONObject()
            json.put("name", eventName)
            json.put("parameters", eventParams)
            return json.toString()
        }
    }

    /**
     * Requires payload to be a SerializationConfig. An IOException during writing is swallowed,
     * and whatever text was written before it is returned, which may be an empty string.
     */
    fun serialize(src: Any?): String {
        val output = StringWriter()
        try {
            val config = payload as SerializationConfig
            val writer = JsonWriter(output, config.settings, config.indent, config.lineSeparator, config.pretty)
            writer.writeValue(src)
            writer.finish()
            // Flushes the underlying writer so that buffered text reaches the StringWriter before
            // it is read.
            writer.writer.flush()
        } catch (e: IOException) {
        }

        return output.toString()
    }

    /**
     * Counts down the one-count latch from selector 5. Whichever of signal, onSuccess or onFailure
     * runs first releases the waiters, and later countDown calls on a zero latch have no effect.
     */
    override fun signal() {
        (payload as CountDownLatch).countDown()
    }

    /**
     * Only status 200, 204 or 304 with no exception enters the parsing path. Any other status, or
     * a success status that comes with an exception, falls through to the error log at the end.
     */
    override fun onDeferredLinkResponse(what: Int, e: IOException?, data: ByteArray?) {
        val deepLinkService = payload as DeepLinkService
        if (what == 200 || what == 204 || what == 304) {
            if (e == null) {
                val sessionState = deepLinkService.sessionState
                val router = deepLinkService.router
                DeepLinkService.checkSession(sessionState)
                // The session is marked as checked before the body is inspected, so an empty or
                // unparsable body still counts as checked.
                sessionState.deferredChecked.set(true)
                val logger = deepLinkService.logger
                if (data != null && data.isNotEmpty()) {
                    try {
                        val str = String(data)
                        val json = JSONObject(str)
                        // A missing deeplink key yields the empty default, which is logged as an
                        // empty link and returns without routing.
                        val deepLinkUrl = json.optString("deeplink", "")
                        if (TextUtils.isEmpty(deepLinkUrl)) {
                            DeepLinkService.checkLogger(logger)
                            logger.infoLog.info("Deferred Deep Link is empty.")
                            return
                        }
                        // Missing fields default to 0.0 and empty strings. gclid is put into the
                        // event even when it is empty, while gbraid and gad_source are added only
                        // when present.
                        val clickTs = json.optDouble("timestamp", 0.0)
                        val gclid = json.optString("gclid", "")
                        val gbraid = json.optString("gbraid", "")
                        val deepLinkQueryParam = json.optString("gad_source", "")
                        val bundleForEvent = Bundle()
                        DeepLinkService.checkRouter(router)
                        val deepLinkService2 = router.service as DeepLinkService
                        val pm = deepLinkService2.context.getPackageManager()
                        if (!TextUtils.isEmpty(deepLinkUrl)) {
                            val intent = Intent("android.intent.action.VIEW", Uri.parse(deepLinkUrl))
                            // The link is accepted only when at least one installed activity
                            // resolves a VIEW intent for it. Otherwise a validation warning logs
                            // gclid, gbraid and the link.
                            val result = pm.queryIntentActivities(intent, 0)
                            if (result != null && !result.isEmpty()) {
                                if (!TextUtils.isEmpty(gbraid)) {
                                    bundleForEvent.putString("gbraid", gbraid)
                                }
                                if (!TextUtils.isEmpty(deepLinkQueryParam)) {
                                    bundleForEvent.putString("gad_source", deepLinkQueryParam)
                                }
                                bundleForEvent.putString("gclid", gclid)
                                bundleForEvent.putString("_cis", "ddp")
                                // The campaign event is logged as soon as an activity resolves,
                                // whether or not routing later succeeds.
                                deepLinkService.analytics.logEvent("auto", "_cmp", bundleForEvent)
                                // The broadcast is sent only when the router reports that it
                                // handled the link with the click timestamp.
                                if (!TextUtils.isEmpty(deepLinkUrl) && router.routeDeepLink(deepLinkUrl, clickTs)) {
                                    val broadcast = Intent("android.google.analytics.action.DEEPLINK_ACTION")
                                    deepLinkService2.context.sendBroadcast(broadcast)
                                }
                                return
                            } else {
                                DeepLinkService.checkLogger(logger)
                                logger.errorLog.warn("Deferred Deep Link validation failed. gclid, gbraid, deep link", gclid, gbraid, deepLinkUrl)
                                return
                            }
                        } else {
                            DeepLinkService.checkLogger(logger)
                            logger.errorLog.warn("Deferred Deep Link validation failed. gclid, gbraid, deep link", gclid, gbraid, deepLinkUrl)
                            return
                        }
                    } catch (e2: JSONException) {
                        DeepLinkService.checkLogger(logger)
                        logger.parseErrorLog.report(e2, "Failed to parse the Deferred Deep Link response. exception")
                        return
                    }
                } else {
                    DeepLinkService.checkLogger(logger)
                    logger.infoLog.info("Deferred Deep Link response empty.")
                    return
                }
            }
        }
        // Logs the status code and exception for a failed request.
        DeepLinkService.checkLogger(deepLinkService.logger)
        deepLinkService.logger.errorLog.error(what, "Network Request for Deferred Deep Link failed. response, exception", e)
    }

    /**
     * Registration replaces the current payload with the recorder, and from then on this instance
     * serves recordBreadcrumb.
     */
    override fun registerBreadcrumbReceiver(recorder: BreadcrumbRecorder) {
        payload = recorder
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null)
        }
    }

    override fun recordBreadcrumb(event: Bundle, eventName: String) {
        val recorder = payload as BreadcrumbRecorder?
        if (recorder != null) {
            try {
                val str = buildEventJson(event, eventName)
                // Each breadcrumb is the fixed prefix followed by the event JSON.
                recorder.record("\$A\$:" + str)
            } catch (e: JSONException) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null)
            }
        }
    }

    /**
     * Acts as a factory whose every call throws IllegalDataException, using the payload string as
     * the message.
     */
    override fun create(): Any? {
        throw IllegalDataException(payload as String)
    }

    /**
     * The exception itself is not inspected; only the latch countdown matters.
     */
    override fun onFailure(e: Exception) {
        (payload as CountDownLatch).countDown()
    }

    // the selector decides which kind of payload this instance wraps
    constructor(i: Int) : this(when (i) {
        // Selector 5 creates the latch shared by signal, onSuccess and onFailure.
        5 -> CountDownLatch(1)
        // Selector 8 creates the map behind getOrCreateSession and findSession.
        8 -> LinkedHashMap<String, TagSession>()
        10 -> TimeoutSpec(Durations.defaultTimeout, TimeUnit.MINUTES)
        12 -> LinkedHashSet<Any?>()
        else -> ObjectMap<LogTag, TagRecord>()
    })

    /**
     * Locking on the map makes the lookup and insert atomic. Sessions are keyed by tag name, so
     * tags with equal names share one session. On every call, hit or miss, the session is rebound
     * to the context's settings, or to the empty defaults when context is null, and then
     * refreshed. The result is never null.
     */
    fun getOrCreateSession(context: AppContext?, tag: LogTag): TagSession? {
        synchronized(payload as LinkedHashMap<String, TagSession>) {
            val map = payload as LinkedHashMap<String, TagSession>
            var session = map[tag.name]
            if (session == null) {
                session = TagSession()
                map[tag.name] = session
            }
            session.values = if (context != null) context.settings else DefaultValues.empty
            session.refresh()
            return session
        }
    }

    /**
     * Does the same rebinding as getOrCreateSession but never inserts, so it returns null for an
     * unknown tag name.
     */
    fun findSession(context: AppContext?, tag: LogTag): TagSession? {
        synchronized(payload as LinkedHashMap<String, TagSession>) {
            val map = payload as LinkedHashMap<String, TagSession>
            val session = map[tag.name]
            if (session != null) {
                session.values = if (context != null) context.settings else DefaultValues.empty
                session.refresh()
            }
            return session

        }
    }

    /**
     * Throws NullPointerException when a record is already stored for the tag.
     */
    fun assertTagAbsent(tag: LogTag, message: String) {
        val records = payload as ObjectMap<LogTag, TagRecord>
        if (records[tag] != null) throw NullPointerException()
    }

    @Throws(JSONException::class)
    fun parseSettings(json: JSONObject): SettingsData? {
        // getInt throws JSONException when settings_version is missing or not numeric, and that
        // exception reaches the caller. Only version 3 gets the V3 transform; any other value logs
        // an error and uses the legacy transform with the AppSettings payload.
        val version = json.getInt("settings_version")
        val transform: SettingsTransform
        if (version != 3) {
            Log.e("FirebaseCrashlytics", "Could not determine SettingsJsonTransform for settings version $version. Using default settings values.", null)
            transform = LegacySettingsTransform()
        } else {
            transform = SettingsTransformV3()
        }
        return transform.transform(payload as AppSettings, json)
    }

    /**
     * Clears the ad and marks readiness NOT_READY. A snackbar appears only if a show request was
     * pending, and it shows the error description or a fallback text when there is none. The
     * pending request and the showing flag are then reset.
     */
    override fun onAdFailedToLoad(error: AdRequestError) {
        val state = payload as RewardedAdState
        state.ad = null
        state.readiness.setValue(AdReadiness.NOT_READY)
        if (state.pending != null) {
            val desc = error.description
            if (desc == null) {
                // rootLayout is asserted non-null, so a pending request with no root layout throws
                // here.
                val content = MainActivity.rootLayout!!
                val builder = SnackbarBuilder(content, 2131558514)
                builder.message = "Sorry, ads currently unavailable."
                builder.duration = 4
                builder.show()
            } else {
                val content = MainActivity.rootLayout!!
                val builder = SnackbarBuilder(content, 2131558514)
                builder.message = desc
                builder.duration = 4
                builder.show()
            }
        }
        state.isShowing = false
        state.pending = null
        state.ad = null
    }

    /**
     * Stores the ad and attaches the shared event listener before readiness becomes READY. If a
     * show was requested during loading and nothing is showing, isShowing is set before show, so
     * the ad is not shown again until the flag is cleared.
     */
    override fun onAdLoaded(ad: RewardedAd) {
        val state = payload as RewardedAdState
        state.ad = ad
        ad.setAdEventListener(state.adEventListener)
        state.readiness.setValue(AdReadiness.READY)
        if (state.pending != null && !state.isShowing) {
            state.isShowing = true
            state.ad!!.show(state.activity)
        }
    }

    override fun onSuccess(result: Any?) {
        (payload as CountDownLatch).countDown()
    }
}
