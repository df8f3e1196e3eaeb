// Stand-in for Play services' configuration loader source: the resolver, the provider's uri and the projection.
package com.google.android.gms.internal.measurement

import android.content.ContentResolver
import android.net.Uri

class e2_2(@JvmField val a: ContentResolver, @JvmField val b: Uri) {
    companion object {
        @JvmField
        val i = arrayOf("key", "value")
    }
}
