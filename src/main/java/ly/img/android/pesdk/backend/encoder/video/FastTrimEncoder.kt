/*
 * Opens the source with a MediaExtractor, selects its video track and, if asked, every audio
 * track, adds their formats to a VideoMuxer and seeks to the trim start. Each fastTrim call then
 * moves one sample from extractor to muxer with rebased times until the end is passed, and finish
 * releases the extractor and stops and releases the muxer. Every check that rules out copying runs
 * before the extractor and muxer are created.
 */
package ly.img.android.pesdk.backend.encoder.video

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import java.nio.ByteBuffer
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * Trims a video without re-encoding: the source's encoded samples from [trimStart] (back to the
 * sync frame before it) up to [trimEnd] are copied into a new MPEG-4 file, audio too if
 * [processAudio]. This only works when the export equals the source (same size, no scaling, an
 * MPEG-4 target); otherwise the constructor throws an IllegalStateException, and RoxSaverVideo
 * falls back to the render based [VideoCompositionEncoder].
 *
 * Times are in nanoseconds, as TrimSettings holds them.
 */
class FastTrimEncoder(
        videoSource: VideoSource,
        outputUri: Uri,
        rotation: Int,
        targetWidth: Int,
        targetHeight: Int,
        frameRate: Int,
        bitrate: Int,
        mimeType: String,
        private val trimStart: Long,
        private val trimEnd: Long,
        iFrameInterval: Int,
        allowFastTrim: Boolean,
        processAudio: Boolean,
        allowOrientationMatrixMetadata: Boolean
) : VideoEncoder {

    private val extractor: MediaExtractor
    private val muxer: VideoMuxer

    /** Muxer track of each selected source track. */
    private val trackMap = HashMap<Int, Int>()
    /**
     * One buffer for every copied sample, sized to the largest maximum input size among the
     * selected tracks and at least 1 MiB.
     */
    private val buffer: ByteBuffer
    private val bufferInfo = MediaCodec.BufferInfo()

    /** Source time (µs) of the first copied sample; the output starts at 0 there. */
    private var startOffsetUs = -1L
    private var writtenSamples = 0

    init {
        // frameRate, bitrate and iFrameInterval are the source's when its samples are copied.
        if (!allowFastTrim) throw IllegalStateException("Fast trim not allowed")
        if (mimeType != "video/mp4") throw IllegalStateException("Fast trim writes MPEG-4 only")
        val info = videoSource.fetchFormatInfo() ?: throw IllegalStateException("No video track")
        // With a 90 or 270 degree rotation the target is compared with swapped sides: a 1920 ×
        // 1080 track turned by 90 needs a 1080 × 1920 target.
        val swap = rotation % 180 != 0
        val sourceWidth = if (swap) info.height else info.width
        val sourceHeight = if (swap) info.width else info.height
        if (sourceWidth != targetWidth || sourceHeight != targetHeight) {
            throw IllegalStateException("Fast trim can't scale")
        }
        // Copied samples stay unrotated; only the orientation hint can turn them.
        if (rotation != 0 && !allowOrientationMatrixMetadata) {
            throw IllegalStateException("Fast trim needs the orientation metadata")
        }

        extractor = videoSource.createMediaExtractor() ?: throw IllegalStateException("Source can't be read")
        var bufferSize = info.bufferSize
        val formats = ArrayList<Pair<Int, MediaFormat>>()
        for (index in 0 until extractor.trackCount) {
            val format = extractor.getTrackFormat(index)
            val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
            // Keeps the video track fetchFormatInfo found and, with processAudio, all audio
            // tracks; tracks without a MIME type are skipped.
            if (index == info.trackIndex || (processAudio && mime.startsWith("audio/"))) {
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = maxOf(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
                }
                formats.add(index to format)
            }
        }
        buffer = ByteBuffer.allocate(maxOf(bufferSize, 1024 * 1024))

        muxer = try {
            VideoMuxer(outputUri)
        } catch (e: Exception) {
            // A muxer that can't be made releases the extractor and rethrows as
            // IllegalStateException, the type every other check here throws.
            extractor.release()
            throw IllegalStateException(e)
        }
        if (rotation != 0) muxer.mediaMuxer.setOrientationHint(rotation)
        formats.forEach { muxer.tracks.add(it) }
        formats.forEach { (index, format) ->
            extractor.selectTrack(index)
            trackMap[index] = muxer.addTrack(format)
        }
        // Seeks in microseconds to the sync frame at or before the start, so output may begin
        // early: 2,500,000,000 ns seeks to 2,500,000 µs and, with a key frame at 2 s, copying
        // starts there.
        extractor.seekTo(trimStart / 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
    }

    override fun supportsFastTrim() = true

    /** Copies the next sample; returns its source time in nanoseconds, or -1 once the trim end is reached. */
    override fun fastTrim(): Long {
        val sampleTimeUs = extractor.sampleTime
        // A negative sample time means the extractor has no samples left; a trimEnd of 0 or less
        // copies to the end.
        if (sampleTimeUs < 0 || (trimEnd > 0 && sampleTimeUs * 1000 > trimEnd)) return -1

        val muxerTrack = trackMap[extractor.sampleTrackIndex]
        if (muxerTrack != null) {
            buffer.clear()
            val size = extractor.readSampleData(buffer, 0)
            // No sample left: the source ends before the trim end.
            if (size < 0) return -1
            if (startOffsetUs < 0) startOffsetUs = sampleTimeUs
            // Times are rebased so the first copied sample is at 0 (2,033,333 µs after a first
            // sample at 2,000,000 gives 33,333) and clamped at 0 for samples earlier than that;
            // only the key-frame flag is kept.
            bufferInfo.set(0, size, maxOf(sampleTimeUs - startOffsetUs, 0L), extractor.sampleFlags and MediaCodec.BUFFER_FLAG_KEY_FRAME)
            muxer.writeSampleData(muxerTrack, buffer, bufferInfo)
            writtenSamples++
        }
        extractor.advance()
        // Returns the source time, not the rebased output time.
        return sampleTimeUs * 1000
    }

    override fun enable() {}

    override fun disable() {}

    override fun drawFrame(texture: GlTexture) {
        throw IllegalAccessException("Fast trim copies the source, it draws no frames.")
    }

    override fun finish() {
        extractor.release()
        try {
            // A muxer that got no sample can't be stopped.
            if (writtenSamples > 0) muxer.mediaMuxer.stop()
        } finally {
            muxer.mediaMuxer.release()
        }
    }
}
