// Stand-in for Play services' Task: h() its failure, j() whether it was cancelled, i() its result.
package com.google.android.gms.tasks

class Task<T> {
    @JvmField
    var failure: Exception? = null

    @JvmField
    var cancelled = false

    private var result: T? = null

    fun setResult(value: T?) {
        result = value
    }

    fun h() = failure

    fun j() = cancelled

    fun i() = result
}
