/*
 * Decodes the whole audio track of an AudioSource into one in-memory array of interleaved 16-bit
 * samples, then serves reads at any rate and channel count by picking the nearest earlier source
 * frame and mapping channels. decoded() is the single entry point: it is synchronized, so the
 * optional pre-buffer thread and the first readData caller share one decode, and later calls get
 * the cached array. decode() sets sourceSampleRate and sourceChannelCount as a side effect, and
 * readData reads them, so it must call decoded() first. release() stops a running codec loop
 * through the released flag and drops the cache.
 */
package ly.img.android.pesdk.utils

import android.media.MediaCodec
import android.media.MediaFormat


import kotlin.concurrent.thread

import ly.img.android.pesdk.backend.decoder.AudioSource

/**
 * The sound of an [AudioSource] as 16-bit PCM, decoded once (MediaExtractor + MediaCodec) and then
 * read at any sample rate and channel count.
 *
 * @param autoPreBuffer starts decoding right away on a thread of its own.
 */
class PCMAudioData(val audioSource: AudioSource, autoPreBuffer: Boolean = false) {

    /**
     * Stays null until decoded() stores a result. getFillRate reads it without taking the lock.
     */
    private var samples: ShortArray? = null
    /**
     * Written by decode(), first from the format info and then again if the codec reports a new
     * output format. A value of 0 means nothing was decoded, and readData then writes silence.
     */
    private var sourceSampleRate = 0
    private var sourceChannelCount = 1
    /**
     * Volatile so that the codec loop on the decoding thread sees release() from another thread
     * without taking the object lock.
     */
    @Volatile
    private var released = false

    init {
        if (autoPreBuffer) {
            // A daemon thread, so a pending decode never keeps the process alive; the result
            // reaches samples through decoded().
            thread(name = "PCMAudioData", isDaemon = true) { decoded() }
        }
    }

    /**
     * Decodes the source on first use; an empty array when it holds no readable audio.
     */
    @Synchronized
    private fun decoded(): ShortArray {
        samples?.let { return it }
        // Once released, no decode starts and an empty array is cached instead. release() had
        // already cleared samples, so the next call lands here.
        val result = if (released) ShortArray(0) else decode()
        samples = result
        return result
    }

    private fun decode(): ShortArray {
        // If either is missing, the result is an empty array and the rates stay at their defaults,
        // so readData writes silence.
        val info = audioSource.fetchFormatInfo() ?: return ShortArray(0)
        val extractor = audioSource.createMediaExtractor() ?: return ShortArray(0)
        sourceSampleRate = info.sampleRate
        // Clamped to at least 1 so that the frame count and sample index in readData stay defined
        // for a format that reports 0 channels.
        sourceChannelCount = Math.max(info.channelCount, 1)
        val out = ShortList()
        try {
            extractor.selectTrack(info.trackIndex)
            val format = extractor.getTrackFormat(info.trackIndex)
            // The buffer holds the track's largest input sample, or 1 shl 16 = 65536 bytes when
            // the format does not say.
            val byteBuffer = java.nio.ByteBuffer.allocate(if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) else 1 shl 16)
            // Raw PCM needs no codec: each extractor sample is appended as shorts.
            if (info.mimeType == MediaFormat.MIMETYPE_AUDIO_RAW) {
                while (true) {
                    byteBuffer.clear()
                    val size = extractor.readSampleData(byteBuffer, 0)
                    if (size < 0) break
                    // readSampleData writes from offset 0, so position and limit are set to let
                    // addPcm see exactly size bytes.
                    byteBuffer.position(0).limit(size)
                    out.addPcm(byteBuffer)
                    extractor.advance()
                }
            } else {
                // The !! relies on fetchFormatInfo having given a mime type for every non-raw
                // track.
                val codec = MediaCodec.createDecoderByType(info.mimeType!!)
                try {
                    codec.configure(format, null, null, 0)
                    codec.start()
                    val bufferInfo = MediaCodec.BufferInfo()
                    var inputDone = false
                    // Each pass feeds at most one input buffer and drains at most one output
                    // buffer. release() ends the loop at the next pass.
                    while (!released) {
                        if (!inputDone) {
                            // TIMEOUT_US bounds each dequeue, so the loop never blocks for good
                            // and rechecks released regularly.
                            val inIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                            if (inIndex >= 0) {
                                val input = codec.getInputBuffer(inIndex)!!
                                val size = extractor.readSampleData(input, 0)
                                if (size < 0) {
                                    // An empty buffer carrying the end-of-stream flag tells the
                                    // codec that no input follows, so it flushes what it still
                                    // holds and then flags its last output.
                                    codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                    inputDone = true
                                } else {
                                    codec.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                                    extractor.advance()
                                }
                            }
                        }
                        val outIndex = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US)
                        // The decoder may output a different rate or channel count than the
                        // container stated. The values read here are the ones readData uses.
                        if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            val outFormat = codec.outputFormat
                            if (outFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) sourceSampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                            if (outFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) sourceChannelCount = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                        } else if (outIndex >= 0) {
                            val output = codec.getOutputBuffer(outIndex)!!
                            // Restricts the buffer to the bytes this output holds, so addPcm
                            // copies nothing beyond them.
                            output.position(bufferInfo.offset).limit(bufferInfo.offset + bufferInfo.size)
                            out.addPcm(output)
                            // Hands the buffer back to the codec. Without this the codec runs out
                            // of output buffers and stops producing.
                            codec.releaseOutputBuffer(outIndex, false)
                            if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                        } else if (inputDone && outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            break
                        }
                    }
                    // stop() runs only after a normal loop exit; release() in the finally block
                    // runs even when decoding throws.
                    codec.stop()
                } finally {
                    codec.release()
                }
            }
        } finally {
            extractor.release()
        }
        return out.toArray()
    }

    /**
     * Writes the sound from frame [startIndex] (counted at [destinationSampleRate]) into [buffer] as
     * interleaved samples of [destinationChannelCount] channels; silence outside the source.
     * @return the frame index after the last one written.
     */
    fun readData(buffer: ShortArray, startIndex: Long, destinationSampleRate: Int, destinationChannelCount: Int): Long {
        // Must come before reading sourceSampleRate and sourceChannelCount, because decoding is
        // what sets them.
        val pcm = decoded()
        // Only whole frames are written. Trailing slots left over when the buffer size is not a
        // multiple of the channel count stay untouched.
        val frames = buffer.size / destinationChannelCount
        val sourceFrames = if (sourceChannelCount > 0) pcm.size / sourceChannelCount else 0
        for (frame in 0 until frames) {
            // Nearest earlier frame, by integer division: destination frame 100 at 22050 Hz from a
            // 44100 Hz source gives 100 * 44100 / 22050 = 200. A source rate of 0 maps to -1,
            // which falls outside the range and gives silence.
            val sourceFrame = if (sourceSampleRate > 0) (startIndex + frame) * sourceSampleRate / destinationSampleRate else -1L
            for (channel in 0 until destinationChannelCount) {
                buffer[frame * destinationChannelCount + channel] = if (sourceFrame in 0 until sourceFrames) {
                    // Destination channels past the source's last one repeat that last channel: a
                    // mono source fills both stereo slots with the same sample, while a stereo
                    // source read as mono keeps only channel 0.
                    pcm[(sourceFrame * sourceChannelCount).toInt() + Math.min(channel, sourceChannelCount - 1)]
                } else 0
            }
        }
        // The return value is the start index for the next call, so consecutive reads continue
        // without gaps.
        return startIndex + frames
    }

    /**
     * How much of the asked range is ready: 1 once the source is decoded, 0 before.
     */
    fun getFillRate(startIndex: Long, minIndex: Long, destinationSampleRate: Int): Float = if (samples != null) 1f else 0f

    fun release() {
        released = true
        // released is set first, so a running codec loop ends. The cache is then cleared under the
        // same lock as decoded(), so the clear cannot interleave with a store.
        synchronized(this) { samples = null }
    }

    private class ShortList {
        /**
         * Starts with room for 4096 shorts.
         */
        private var data = ShortArray(1 shl 12)
        private var size = 0

        fun addPcm(bytes: java.nio.ByteBuffer) {
            // Reads in AudioSource's byte order. The short view covers the remaining bytes, and an
            // odd trailing byte is not counted.
            val shorts = bytes.order(AudioSource.PCM_BYTE_ORDER).asShortBuffer()
            val count = shorts.remaining()
            // Grows to double the size or to exactly what is needed, whichever is larger: a full
            // 4096-short array receiving 5000 more grows to max(8192, 9096) = 9096.
            if (size + count > data.size) data = data.copyOf(Math.max(data.size * 2, size + count))
            shorts.get(data, size, count)
            size += count
        }

        fun toArray(): ShortArray = data.copyOf(size)
    }

    /**
     * Both conversions truncate toward zero: timeToIndex(44100, 500_000_000) = 22050, and
     * indexToTime(44100, 1) = 1_000_000_000 / 44100 = 22675.
     */
    companion object {
        private const val TIMEOUT_US = 10_000L

        /** The frame index at [timeInNano] for [sampleRate] frames per second. */
        @JvmStatic
        fun timeToIndex(sampleRate: Int, timeInNano: Long): Long = timeInNano * sampleRate / 1_000_000_000L

        /** The time in nanoseconds of frame [index] for [sampleRate] frames per second. */
        @JvmStatic
        fun indexToTime(sampleRate: Int, index: Long): Long = index * 1_000_000_000L / sampleRate
    }
}
