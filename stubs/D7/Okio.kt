// Stand-in for the byte-stream library's sinks and sources, handing on to okio.
package D7

import okio.AsyncTimeout
import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.Sink
import okio.Source
import okio.Timeout
import okio.buffer
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.util.logging.Logger

typealias u_2 = Sink
typealias w_2 = Source
typealias b_2 = AsyncTimeout
typealias p_2 = BufferedSink
typealias q_2 = BufferedSource

fun p_2(sink: Sink): BufferedSink = sink.buffer()

fun q_2(source: Source): BufferedSource = source.buffer()

object m_2 {
    @JvmField
    val a: Logger = Logger.getLogger("D7")
}

/** Closes the socket when the timeout is reached. */
class v_2(private val socket: Socket) : AsyncTimeout() {
    override fun timedOut() {
        socket.close()
    }
}

class o_2(private val out: OutputStream, private val timeout: Timeout) : Sink {
    override fun write(source: Buffer, byteCount: Long) {
        timeout.throwIfReached()
        source.writeTo(out, byteCount)
    }

    override fun flush() = out.flush()

    override fun close() = out.close()

    override fun timeout() = timeout
}

class l_2(private val input: InputStream, private val timeout: Timeout) : Source {
    override fun read(sink: Buffer, byteCount: Long): Long {
        timeout.throwIfReached()
        val bytes = ByteArray(minOf(byteCount, 8192L).toInt())
        val count = input.read(bytes)
        if (count == -1) return -1
        sink.write(bytes, 0, count)
        return count.toLong()
    }

    override fun close() = input.close()

    override fun timeout() = timeout
}

/** A segmented byte string: its segments and the directory of their end offsets. */
class t_2(@JvmField val f: Array<ByteArray>, @JvmField val g: IntArray)
