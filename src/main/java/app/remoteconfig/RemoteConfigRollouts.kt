/*
 * Reads one rollout assignment from a JSON stream, checks configuration values by a kind number,
 * and plugs into Firebase component wiring as a factory, a deferred handler and a list check. The
 * JSON parser fills a W_2 builder field by field and builds it only after the whole object has
 * been consumed. The companion holds hash-combining steps and a null-checked call on an events
 * object.
 */
package app.remoteconfig

import J2.W_2
import J2.X_2

import android.util.JsonReader
import android.util.Log

import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider

import java.io.IOException

import kotlin.jvm.internal.Intrinsics

import org.json.JSONObject

import x4.j_2
import x4.p_2

// kind selects which check c() applies
class RemoteConfigRollouts(@JvmField val kind: Int) : c_2, ComponentFactory<Any?>, Deferred.DeferredHandler<Any?>, K2.a_2.a_3, p_2, j_2 {

    /**
     * The source argument is ignored, so this always gives kind 4, which c handles through its
     * else branch.
     */
    constructor(@Suppress("UNUSED_PARAMETER") source: G1.a_2) : this(4)

    @Throws(IOException::class)
    override fun a(reader: JsonReader): Any? {
        val builder = W_2.a_2()
        reader.beginObject()
        // Keys may come in any order and unknown keys are skipped, so extra fields in the JSON do
        // not stop parsing.
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "parameterKey" -> {
                    builder.b = reader.nextString() ?: throw NullPointerException("Null parameterKey")
                }
                "templateVersion" -> {
                    builder.d = reader.nextLong()
                    // Bit 1 of e marks that templateVersion was read.
                    builder.e = builder.e or 1
                }
                "rolloutVariant" -> {
                    reader.beginObject()
                    var rolloutId: String? = null
                    var variantId: String? = null
                    while (reader.hasNext()) {
                        when (reader.nextName()) {
                            "variantId" -> {
                                variantId = reader.nextString() ?: throw NullPointerException("Null variantId")
                            }
                            "rolloutId" -> {
                                rolloutId = reader.nextString() ?: throw NullPointerException("Null rolloutId")
                            }
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                    // Both ids are required. With neither present, the message reads Missing
                    // required properties: rolloutId variantId.
                    if (rolloutId != null && variantId != null) {
                        builder.a = X_2(rolloutId, variantId)
                    } else {
                        val missing = StringBuilder()
                        if (rolloutId == null) {
                            missing.append(" rolloutId")
                        }
                        if (variantId == null) {
                            missing.append(" variantId")
                        }
                        throw IllegalStateException("Missing required properties:" + missing)
                    }
                }
                "parameterValue" -> {
                    builder.c = reader.nextString() ?: throw NullPointerException("Null parameterValue")
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // The builder runs only after endObject succeeds, so a truncated object fails in the
        // reader before anything is built.
        return builder.a()
    }

    override fun b(): c_2.a = c_2.a()

    /**
     * Most kinds accept any Long >= 0. Kind 11 needs a Double above 0, 26 a Double from 0 to 1
     * inclusive, and 27 and 28 a non-empty String. Kind 14 and every kind not listed fall to the
     * else branch, which needs a Long above 0. A value of another type throws ClassCastException.
     */
    override fun c(value: Any?): Boolean = when (kind) {
        8 -> (value as Long) >= 0L
        9 -> (value as Long) >= 0L
        10 -> (value as Long) >= 0L
        11 -> (value as Double) > 0.0
        12 -> (value as Long) >= 0L
        13 -> (value as Long) >= 0L
        15 -> (value as Long) >= 0L
        16 -> (value as Long) >= 0L
        17 -> (value as Long) >= 0L
        18 -> (value as Long) >= 0L
        19 -> (value as Long) >= 0L
        20 -> (value as Long) >= 0L
        21 -> (value as Long) >= 0L
        22 -> (value as Long) >= 0L
        23 -> (value as Long) >= 0L
        24 -> (value as Long) >= 0L
        25 -> (value as Long) >= 0L
        26 -> {
            val doubleValue = value as Double
            doubleValue >= 0.0 && doubleValue <= 1.0
        }
        27 -> (value as String).length >= 1
        28 -> (value as String).length >= 1
        else -> (value as Long) > 0L
    }

    /**
     * Calls a on the provided object first, then logs the registration.
     */
    override fun handle(provider: Provider<Any?>) {
        (provider.get() as g3.a_2).a()
        // This message appears only when debug logging is enabled for the tag.
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Registering RemoteConfig Rollouts subscriber", null)
        }
    }

    /**
     * Accepts any list with at least one element.
     */
    override fun isValid(list: List<*>): Boolean =
        list.size >= 1

    override fun create(container: ComponentContainer): Any? = ExecutorsRegistrar.b.get()

    companion object {

        @JvmStatic
        fun hashIntStep(value: Int, hash: Int, multiplier: Int): Int {
            return (value.hashCode() + hash) * multiplier
        }

        @JvmStatic
        fun hashLongStep(hash: Int, multiplier: Int, value: Long): Int {
            return (value.hashCode() + hash) * multiplier
        }

        @JvmStatic
        fun buildFromJson(events: L4.c_2?, eventsName: String, jsonName: String, json: JSONObject?): L4.d_2 {
            // A null events or json throws NullPointerException naming eventsName or jsonName as
            // the parameter. The call on events runs only after both checks pass.
            Intrinsics.checkNotNullParameter(events, eventsName)
            Intrinsics.checkNotNullParameter(json, jsonName)
            return events!!.a()
        }
    }
}
