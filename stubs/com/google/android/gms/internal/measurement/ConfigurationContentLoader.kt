// Stand-in for Play services' configuration loader source: the resolver, the provider's uri and the projection.
package com.google.android.gms.internal.measurement

import android.content.ContentResolver
import android.net.Uri

class ConfigurationContentLoader(@JvmField val contentResolver: ContentResolver, @JvmField val uri: Uri) {
    companion object {
        @JvmField
        val PROJECTION = arrayOf("key", "value")
    }
}
