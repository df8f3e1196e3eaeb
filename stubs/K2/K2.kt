// Stand-in for Firebase's JSON object decoder.
package K2

import android.util.JsonReader

class a_2 {
    interface a_3 {
        fun a(reader: JsonReader): Any?
    }
}
