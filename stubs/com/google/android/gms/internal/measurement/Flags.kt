// Stand-in for Play services' measurement flags: each holder's c holds its flags object, whose methods give the flag values.
package com.google.android.gms.internal.measurement

import java.util.concurrent.atomic.AtomicReference

/**
 * Each flags object here returns a fixed value set when it is built, whereas the measurement
 * library's flags are read from configuration that can change at run time.
 */
class X4_2(private val flag: Boolean = true) { fun f() = flag }
class L4_2(private val flag: Boolean = true) { fun i() = flag }
class W4_2(private val flag: Boolean = false) { fun z() = flag }
class n4_2(private val flag: Boolean = true) { fun i() = flag }
class K4_2(private val flag: Boolean = false) { fun A() = flag }
class y4_2(private val flag: Long = 1000L) { fun i() = flag }
class p5_2(private val flag: Boolean = true) { fun e() = flag }

class t4_2(
    private val longs: LongArray = longArrayOf(100L, 500L, 1000L, 10L),
    private val flags: BooleanArray = booleanArrayOf(true, false, true, false, true, false, true),
) {
    fun T() = longs[0]
    fun X() = longs[1]
    fun D() = longs[2]
    fun K() = longs[3]
    fun q() = flags[0]
    fun H() = flags[1]
    fun a() = flags[2]
    fun h0() = flags[3]
    fun p() = flags[4]
    fun Q() = flags[5]
    fun g0() = flags[6]
}

class Y4_2 { companion object { @JvmField val c = AtomicReference(X4_2()) } }
class M4_2 { companion object { @JvmField val c = AtomicReference(L4_2()) } }
class u4_2 { companion object { @JvmField val c = AtomicReference(t4_2()) } }
class T4_2 { companion object { @JvmField val c = AtomicReference(W4_2()) } }
class o4_2 { companion object { @JvmField val c = AtomicReference(n4_2()) } }
class H4_2 { companion object { @JvmField val c = AtomicReference(K4_2()) } }
class v4_2 { companion object { @JvmField val c = AtomicReference(y4_2()) } }
class m5_2 { companion object { @JvmField val c = AtomicReference(p5_2()) } }
