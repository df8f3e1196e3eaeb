/*
 * Wraps a JSONObject as a decoder whose string value is its JSON text.
 */
package app.data

import org.json.JSONObject

class JsonObjectValue(@JvmField val jsonObject: JSONObject) : TaggedDecoder() {
    override fun getStringValue(): String {
        return jsonObject.toString()
    }
}
