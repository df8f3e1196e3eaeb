// Stand-in for the analytics library's event delegate: keeps the bundles it records.
package analytics

import android.os.Bundle

class AnalyticsDelegate {
    val recorded = ArrayList<Bundle?>()

    fun record(bundle: Bundle?) {
        recorded.add(bundle)
    }
}
