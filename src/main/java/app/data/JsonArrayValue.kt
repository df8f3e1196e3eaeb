/*
 * Wraps a JSONArray as a decoder whose string value is its JSON text.
 */
package app.data

import org.json.JSONArray

class JsonArrayValue(@JvmField val jsonArray: JSONArray) : TaggedDecoder() {
    override fun getStringValue(): String {
        return jsonArray.toString()
    }
}
