// Stand-in for Play services' TelemetryData: an API version and the names of the calls it reports.
package com.google.android.gms.common.internal

import android.os.Parcel

class TelemetryData(private val apiVersion: Int, private val methodNames: List<String>) {
    /**
     * This writes the raw fields in order, while Play services writes a SafeParcelWriter header
     * and tagged fields.
     */
    fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(apiVersion)
        parcel.writeStringList(methodNames)
    }
}
