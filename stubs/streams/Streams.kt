// Stand-in for the parts of okio that it keeps to itself: its logger, its socket timeout, its
// stream-backed sink and source, and its segmented byte string.
package streams

import okio.AsyncTimeout
import okio.Buffer
import okio.Sink
import okio.Source
import okio.Timeout
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.util.logging.Logger

object LoggerHolder {
    @JvmField
    val logger: Logger = Logger.getLogger("okio.Okio")
}

/** Closes the socket when the timeout is reached. */
class SocketAsyncTimeout(private val socket: Socket) : AsyncTimeout() {
    /**
     * A failing close throws out of this method, while okio catches that failure and logs it.
     */
    override fun timedOut() {
        socket.close()
    }
}

class OutputStreamSink(private val out: OutputStream, private val timeout: Timeout) : Sink {
    override fun write(source: Buffer, byteCount: Long) {
        timeout.throwIfReached()
        source.writeTo(out, byteCount)
    }

    override fun flush() = out.flush()

    override fun close() = out.close()

    override fun timeout() = timeout
}

class InputStreamSource(private val input: InputStream, private val timeout: Timeout) : Source {
    /**
     * This has no byteCount checks, while okio returns 0 for a zero count and throws
     * IllegalArgumentException for a negative one.
     */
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

/** A byte string in segments, with the directory of their end offsets. */
class SegmentedByteString(@JvmField val segments: Array<ByteArray>, @JvmField val directory: IntArray)
