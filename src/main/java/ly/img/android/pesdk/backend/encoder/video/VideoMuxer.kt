package ly.img.android.pesdk.backend.encoder.video

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import ly.img.android.SdkUtils
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Simplifies MediaMuxer usage for video composition
 *
 * All encoded output is sent through a single muxer, which is started as soon as every
 * registered track has been added.
 */
class VideoMuxer {
    /** The encoders writing to this muxer (video and audio); it starts once each added its track. */
    val tracks = ArrayList<Any>()

    /**
     * Muxer to collate the encoded streams into a .mp4.
     */
    val mediaMuxer: MediaMuxer
    /**
     * Read by the encoder threads while another thread may set it, so it is volatile.
     */
    @Volatile
    var started = false
    var addedTrackCount = 0

    @Throws(IOException::class)
    constructor(outputUri: Uri) {
        val pfd = SdkUtils.getContext().contentResolver.openFileDescriptor(outputUri, "rw")
        val fd = pfd?.fileDescriptor

        mediaMuxer = MediaMuxer(fd!!, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

    }

    /**
     * Starts the muxer once the count of added tracks equals the number of registered encoders.
     * After that, no more tracks can be added.
     */
    fun addTrack(mediaFormat: MediaFormat): Int {
        try {
            val trackIndex = mediaMuxer.addTrack(mediaFormat)
            addedTrackCount++
            if (addedTrackCount == tracks.size) {
                mediaMuxer.start()
                started = true
            }

            return trackIndex
        } catch (e: IllegalStateException) {
            // The original exception and its message are discarded.
            throw IllegalStateException()
        }

    }

    fun writeSampleData(trackIndex: Int, byteBuf: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        try {

            mediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo)

        } catch (e: Exception) {
            e.printStackTrace()
            // Every write failure, of any type, reaches the caller as an IllegalStateException.
            throw IllegalStateException()
        }

    }
}
