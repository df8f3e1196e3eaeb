/*
 * Collects standalone helpers: a value reader chosen by an integer kind, array range comparison
 * and formatting, resource lookups through the main activity's core, a download-link check, a
 * catalog of options built from resources, the last element of an integer progression, okio
 * wrappers that put sockets behind an async timeout, a binary search over a segmented byte
 * string's directory, and small thread and throwable utilities. Most functions stand alone.
 * getResourceString, getStringArrayRes and createOption all read MainActivity.core, which must be
 * set before any of them runs.
 */
package app.remoteconfig

import okio.AsyncTimeout
import okio.BufferedSink
import okio.BufferedSource
import okio.Sink
import okio.Source
import okio.buffer

import P1.J_2

import U3.l_2

import android.net.Uri
import android.os.Looper

import com.google.android.gms.internal.measurement.H4_2
import com.google.android.gms.internal.measurement.K4_2
import com.google.android.gms.internal.measurement.L4_2
import com.google.android.gms.internal.measurement.M4_2
import com.google.android.gms.internal.measurement.T4_2
import com.google.android.gms.internal.measurement.W4_2
import com.google.android.gms.internal.measurement.X4_2
import com.google.android.gms.internal.measurement.Y4_2
import com.google.android.gms.internal.measurement.m5_2
import com.google.android.gms.internal.measurement.n4_2
import com.google.android.gms.internal.measurement.o4_2
import com.google.android.gms.internal.measurement.p5_2
import com.google.android.gms.internal.measurement.t4_2
import com.google.android.gms.internal.measurement.u4_2
import com.google.android.gms.internal.measurement.v4_2
import com.google.android.gms.internal.measurement.y4_2

import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.net.Socket

import kolmachikhin.alexander.epictodolist.ui.MainActivity

import options.Option

import streams.InputStreamSource
import streams.LoggerHolder
import streams.OutputStreamSink
import streams.SegmentedByteString
import streams.SocketAsyncTimeout

// kind selects which flag value i() supplies
class AppHelpers(@JvmField val kind: Int) : M.b_2, J_2 {

    /**
     * Rethrows the received error unchanged, so this handler never returns normally.
     */
    override fun a(error: M.a_2): Any? {
        throw error
    }

    /**
     * Each kind from 12 to 28 reads the c field of one holder and calls one getter on it, and
     * several results are narrowed with toInt. Any other kind, including negative numbers, takes
     * the else branch. Each cast assumes the holder holds that exact type and otherwise throws
     * ClassCastException.
     */
    override fun i(): Any? = when (kind) {
        12 -> (Y4_2.c.get() as X4_2).f()
        13 -> (M4_2.c.get() as L4_2).i()
        14 -> (u4_2.c.get() as t4_2).T().toInt()
        15 -> (u4_2.c.get() as t4_2).q()
        16 -> (u4_2.c.get() as t4_2).H()
        17 -> (u4_2.c.get() as t4_2).a()
        18 -> (u4_2.c.get() as t4_2).h0()
        19 -> (u4_2.c.get() as t4_2).p()
        20 -> (u4_2.c.get() as t4_2).X().toInt()
        21 -> (T4_2.c.get() as W4_2).z()
        22 -> (u4_2.c.get() as t4_2).D().toInt()
        23 -> (o4_2.c.get() as n4_2).i()
        24 -> (u4_2.c.get() as t4_2).Q()
        25 -> (u4_2.c.get() as t4_2).g0()
        26 -> (u4_2.c.get() as t4_2).K().toInt()
        27 -> (H4_2.c.get() as K4_2).A()
        28 -> (v4_2.c.get() as y4_2).i().toInt()
        else -> (m5_2.c.get() as p5_2).e()
    }
}

/**
 * Compares length elements of array, starting at offset, with other using equals. A size mismatch
 * returns false at once, and offset + length past the array end throws. Example: array [a, b, c]
 * with offset 1 and length 2 matches [b, c].
 */
fun rangeEquals(array: Array<Any?>, offset: Int, length: Int, other: List<*>): Boolean {
    if (length != other.size) {
        return false
    }
    for (index in 0 until length) {
        if (array[offset + index] != other[index]) {
            return false
        }
    }
    return true
}

fun rangeToString(array: Array<Any?>, offset: Int, length: Int, owner: Collection<*>?): String {
    // The capacity guesses about three characters per element plus the two brackets, and the
    // builder grows if that is too small.
    val builder = StringBuilder(length * 3 + 2)
    builder.append("[")
    for (index in 0 until length) {
        if (index > 0) {
            builder.append(", ")
        }
        val element = array[offset + index]
        // This is an identity check. An element that is the owner collection itself is written as
        // a marker, so a collection that contains itself is not formatted again through its own
        // string form.
        if (element === owner) {
            builder.append("(this Collection)")
        } else {
            builder.append(element)
        }
    }
    return builder.append("]").toString()
}

/**
 * core is force-unwrapped, so calling this before it is set throws NullPointerException.
 */
fun getResourceString(resId: Int): String = MainActivity.core!!.getString(resId)

fun getStringArrayRes(resId: Int): Array<String> = MainActivity.core!!.app.context.resources.getStringArray(resId)

/**
 * Returns true only when the uri's authority is exactly download, a url query parameter is
 * present, and target is an l_2. A null uri or a null target gives false.
 */
fun isDownloadLink(uri: Uri?, target: x3.w_2?): Boolean {
    if (uri != null) {
        val authority = uri.authority
        if (authority != null && "download" == authority) {
            if (uri.getQueryParameter("url") == null) {
                return false
            }
            return target is l_2
        }
    }
    return false
}

/**
 * Maps ids 0 to 26 to an Option holding the id, one string resource and two string-array
 * resources, read fresh on every call. Any other id gets a placeholder title and two empty arrays.
 */
fun createOption(id: Int): Option = when (id) {
    0 -> Option(
            id, getResourceString(2131886335),
            getStringArrayRes(2130903073),
            getStringArrayRes(2130903072)
    )
    1 -> Option(
            id, getResourceString(2131886334),
            getStringArrayRes(2130903071),
            getStringArrayRes(2130903070)
    )
    2 -> Option(
            id, getResourceString(2131886333),
            getStringArrayRes(2130903069),
            getStringArrayRes(2130903068)
    )

    3 -> Option(
            id, getResourceString(2131886330),
            getStringArrayRes(2130903063),
            getStringArrayRes(2130903062)
    )
    4 -> Option(
            id, getResourceString(2131886329),
            getStringArrayRes(2130903061),
            getStringArrayRes(2130903060)
    )
    5 -> Option(
            id, getResourceString(2131886328),
            getStringArrayRes(2130903059),
            getStringArrayRes(2130903058)
    )
    6 -> Option(
            id, getResourceString(2131886327),
            getStringArrayRes(2130903057),
            getStringArrayRes(2130903056)
    )
    7 -> Option(
            id, getResourceString(2131886326),
            getStringArrayRes(2130903055),
            getStringArrayRes(2130903054)
    )
    8 -> Option(
            id, getResourceString(2131886343),
            getStringArrayRes(2130903089),
            getStringArrayRes(2130903088)
    )
    9 -> Option(
            id, getResourceString(2131886342),
            getStringArrayRes(2130903087),
            getStringArrayRes(2130903086)
    )
    10 -> Option(
        id, getResourceString(2131886341),
        getStringArrayRes(2130903085),
        getStringArrayRes(2130903084)
    )
    11 -> Option(
            id, getResourceString(2131886322),
            getStringArrayRes(2130903047),
            getStringArrayRes(2130903046)
    )
    12 -> Option(
            id, getResourceString(2131886321),
            getStringArrayRes(2130903045),
            getStringArrayRes(2130903044)
    )
    13 -> Option(
            id, getResourceString(2131886338),
            getStringArrayRes(2130903079),
            getStringArrayRes(2130903078)
    )
    14 -> Option(
            id, getResourceString(2131886337),
            getStringArrayRes(2130903077),
            getStringArrayRes(2130903076)
    )
    15 -> Option(
            id, getResourceString(2131886336),
            getStringArrayRes(2130903075),
            getStringArrayRes(2130903074)
    )
    16 -> Option(
        id, getResourceString(2131886339),
        getStringArrayRes(2130903081),
        getStringArrayRes(2130903080)
    )
    17 -> Option(
        id, getResourceString(2131886340),
        getStringArrayRes(2130903083),
        getStringArrayRes(2130903082)
    )
    18 -> Option(
        id, getResourceString(2131886331),
        getStringArrayRes(2130903065),
        getStringArrayRes(2130903064)
    )
    19 -> Option(
        id, getResourceString(2131886332),
        getStringArrayRes(2130903067),
        getStringArrayRes(2130903066)
    )
    20 -> Option(
        id, getResourceString(2131886346),
        getStringArrayRes(2130903095),
        getStringArrayRes(2130903094)
    )
    21 -> Option(
        id, getResourceString(2131886345),
        getStringArrayRes(2130903093),
        getStringArrayRes(2130903092)
    )
    22 -> Option(
        id, getResourceString(2131886347),
        getStringArrayRes(2130903097),
        getStringArrayRes(2130903096)
    )
    23 -> Option(
        id, getResourceString(2131886344),
        getStringArrayRes(2130903091),
        getStringArrayRes(2130903090)
    )
    24 -> Option(
        id, getResourceString(2131886323),
        getStringArrayRes(2130903049),
        getStringArrayRes(2130903048)
    )
    25 -> Option(
        id, getResourceString(2131886325),
        getStringArrayRes(2130903053),
        getStringArrayRes(2130903052)
    )
    26 -> Option(
        id, getResourceString(2131886324),
        getStringArrayRes(2130903051),
        getStringArrayRes(2130903050)
    )
    else -> {
        Option(id,
                "...",
                emptyArray(),
                emptyArray()
        )
    }
}

/**
 * Returns the last value that a progression from start toward end with this step reaches. Each %
 * result is shifted into the range 0 until step, because Kotlin's remainder keeps the sign of the
 * dividend. Example with step 3, start 0 and end 10: 10 mod 3 is 1 and 0 mod 3 is 0, so the
 * difference is 1 and the result is 9. If start >= end with a positive step, end is returned
 * unchanged.
 */
fun lastProgressionElement(start: Int, end: Int, step: Int): Int {
    var last = end
    if (step > 0) {
        if (start < end) {
            val endMod = end % step
            val endPositive = if (endMod < 0) endMod + step else endMod
            val startMod = start % step
            val diff = (endPositive - (if (startMod < 0) startMod + step else startMod)) % step
            last -= if (diff < 0) diff + step else diff
        }
    } else {
        // This is reached only when step <= 0, so it rejects exactly zero.
        if (step >= 0) {
            throw IllegalArgumentException("Step is zero.")
        }
        // Mirrors the positive case, with last moving up from end. Example with step -3, start 10
        // and end 0: 10 mod 3 is 1 and 0 mod 3 is 0, so the difference is 1 and the result is 1,
        // matching 10, 7, 4, 1.
        if (start > end) {
            val modulus = -step
            val startMod = start % modulus
            val startPositive = if (startMod < 0) startMod + modulus else startMod
            val endMod = end % modulus
            val diff = (startPositive - (if (endMod < 0) endMod + modulus else endMod)) % modulus
            last += if (diff < 0) diff + modulus else diff
        }
    }
    return last
}

/**
 * Wraps the sink in okio's buffering layer, so callers can write in small pieces.
 */
fun bufferSink(sink: Sink): BufferedSink = sink.buffer()

fun bufferSource(source: Source): BufferedSource = source.buffer()

@Throws(IOException::class)
fun socketSink(socket: Socket): Sink {
    // reading the logger holder loads its class
    LoggerHolder.logger
    // The timeout is built around this socket. The same object is handed to the stream sink and
    // also wraps it, so each write through timeout.sink runs inside the timeout's enter and exit.
    val timeout = SocketAsyncTimeout(socket)
    val outputStream = socket.getOutputStream()
    return timeout.sink(OutputStreamSink(outputStream, timeout))
}

@Throws(IOException::class)
fun socketSource(socket: Socket): Source {
    // reading the logger holder loads its class
    LoggerHolder.logger
    // This follows the same pattern as socketSink: the timeout wraps the stream source, so each
    // read is covered by it.
    val timeout: AsyncTimeout = SocketAsyncTimeout(socket)
    val inputStream = socket.getInputStream()
    return timeout.source(InputStreamSource(inputStream, timeout))
}

fun isGetsockNameFailure(error: AssertionError): Boolean {
    // reading the logger holder loads its class
    LoggerHolder.logger
    // Returns true only when the error has a cause and its message contains the getsockname text.
    // An error without a cause gives false whatever its message says.
    var result = false
    if (error.cause != null) {
        val message = error.message
        if (message != null && message.contains("getsockname failed")) {
            result = true
        }
    }
    return result
}

/**
 * Clears indices from fromIndex inclusive to toIndex exclusive. Nothing happens when fromIndex >=
 * toIndex, and indices past the array throw.
 */
fun fillNulls(array: Array<Any?>, fromIndex: Int, toIndex: Int) {
    for (index in fromIndex until toIndex) {
        array[index] = null
    }
}

// binary search over the segment directory for the segment holding pos
fun trieIndexOf(bytes: SegmentedByteString, pos: Int): Int {
    // The search looks for pos + 1. Only the first bytes.segments.size entries of directory are searched. On an
    // exact match the index is returned. Otherwise the result is low, the first entry above pos +
    // 1. Example: with [3, 5, 9], pos 4 gives 1 and pos 5 gives 2.
    val target = pos + 1
    val length = bytes.segments.size
    val directory: IntArray = bytes.directory
    var high = length - 1
    var low = 0
    while (low <= high) {
        // ushr keeps the midpoint correct even if low + high overflows Int.
        val mid = (low + high) ushr 1
        val value = directory[mid]
        if (value < target) {
            low = mid + 1
        } else if (value > target) {
            high = mid - 1
        } else {
            return mid
        }
    }
    // -low - 1 is always negative here, so inv turns it back into low, the position where pos + 1
    // would be inserted.
    val result = -low - 1
    return if (result < 0) {
        result.inv()
    } else {
        result
    }
}

/**
 * A thread with no Looper gets null from myLooper, so it counts as not main.
 */
fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

fun stackTraceToString(receiver: Throwable): String {
    val writer = StringWriter()
    val printWriter = PrintWriter(writer)
    receiver.printStackTrace(printWriter)
    // Flushes anything the print writer holds into the string writer before the text is read.
    printWriter.flush()
    return writer.toString()
}

/**
 * The value may be null, and the pair is built with it as given.
 */
fun countryCodeParam(value: String?) = Pair("countryCode", value)

fun addSuppressed(receiver: Throwable, exception: Throwable) {
    // Throwable.addSuppressed rejects self-suppression with IllegalArgumentException, so a
    // throwable passed as its own suppressed exception is skipped.
    if (receiver !== exception) {
        receiver.addSuppressed(exception)
    }
}
