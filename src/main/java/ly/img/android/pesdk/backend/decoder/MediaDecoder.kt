package ly.img.android.pesdk.backend.decoder

import android.media.MediaCodec
import android.media.MediaFormat
import java.io.Closeable
import java.nio.ByteBuffer

/**
 * A source of media samples: the raw (still encoded) samples for muxing, or decoded frames.
 */
interface MediaDecoder : Closeable {
    /** The format of the samples [pullNextSampleData] gives. */
    fun streamingFormat(): MediaFormat

    /** A buffer big enough for one sample. */
    fun createSampleBuffer(): ByteBuffer

    /** Reads the next encoded sample into [buffer]; [info] gets its size, time and flags (size -1 at the end). */
    fun pullNextSampleData(buffer: ByteBuffer, info: MediaCodec.BufferInfo)

    /** Decodes the next frame and hands it over; false at the end of the stream. */
    fun pullNextRawData(onFrameReached: (BufferInfo, ByteArray) -> Unit): Boolean

    /** Frees the extractor and codec. */
    fun release()
}
