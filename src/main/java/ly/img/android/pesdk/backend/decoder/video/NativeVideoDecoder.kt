/*
 * Decodes the first video track of a VideoSource with MediaExtractor and MediaCodec, either
 * rendering frames to a Surface or copying their bytes to the caller. Compressed samples flow from
 * the extractor through queueInput into the codec, and decoded frames come back through
 * drainOutput (render path) or drainOutputRaw (byte path). A codec must exist before decoding:
 * setting surface or calling pullNextRawData runs initDecoder, while decodeNextFrame returns false
 * without one. The fair releaseLock guards codec and extractor use, and inputAvailable,
 * outputAvailable, seekTimingsInUs and lastPresentationTimeInUs carry decoding state between
 * calls. release ends all further work and must be called when done.
 */
package ly.img.android.pesdk.backend.decoder.video

import android.annotation.SuppressLint
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.view.Surface
import com.fullstory.FS
import io.sentry.android.core.SentryLogcatAdapter
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.Locale
import java.util.TreeSet
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.max
import kotlin.math.min
import ly.img.android.pesdk.backend.decoder.BufferInfo
import ly.img.android.pesdk.backend.decoder.DecoderSupportStatus
import ly.img.android.pesdk.backend.decoder.MediaDecoder
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.backend.model.chunk.Releasable
import ly.img.android.pesdk.backend.utils.DecoderSelector
import ly.img.android.pesdk.utils.TimeConverter

/**
 * Android internal video decoder, with DolbyVision Support if device is capable
 *
 * @param source to video to decode
 */
open class NativeVideoDecoder(source: VideoSource) : MediaDecoder, Releasable {
    /**
     * Thrown when the source yields no extractor or no format info, both at construction and when
     * source is replaced.
     */
    class InvalidVideoSource : IllegalAccessException("Not a valid video source")

    companion object {
        /**
         * Dequeue timeouts are passed to MediaCodec, which takes microseconds, so each wait is at
         * most 1 ms.
         */
        const val DECODER_OUTPUT_TIMEOUT = 1000L
        const val DECODER_INPUT_TIMEOUT = 1000L
        /**
         * Return codes of queueInput; only INPUT_END stops further input, the other three keep it
         * open.
         */
        const val INPUT_END = 0
        const val INPUT_TAKEN = 1
        const val INPUT_EVENT = 2
        const val INPUT_TIMEOUT = 3
        /**
         * Consecutive INPUT_TIMEOUT results tolerated in decodeNextFrame before the codec is
         * rebuilt.
         */
        const val MAX_TIMEOUT_RETRY = 100

        const val MIME_TYPE_DECODER = "[MIME_TYPE_DECODER]"

        /**
         * Fallback MIME used by initDecoder when no decoder is found for the format's own MIME;
         * keys are matched in lower case.
         */
        private val mimeTypeTranslate = mapOf(
            "video/dolby-vision" to MediaFormat.MIMETYPE_VIDEO_HEVC
        )
    }

    enum class SOURCE_TYPE {
        RESOURCE,
        ASSET,
        URI,
        NONE,
    }

    /**
     * Wrapper around [MediaCodec.BufferInfo]
     */
    class VideoBufferInfo(
        info: MediaCodec.BufferInfo
    ) : BufferInfo {
        override var size = 0
        override var flags = 0
        override var offset = 0
        override var presentationTimeUs = 0L

        /**
         * Copies the values at construction, so later dequeue calls that overwrite the shared
         * MediaCodec.BufferInfo do not change this snapshot.
         */
        init {
            set(
                info.offset,
                info.size,
                info.presentationTimeUs,
                info.flags
            )
        }

        /**
         * Argument order is offset, size, time, flags, which differs from the field order above.
         */
        fun set(newOffset: Int, newSize: Int, newTimeUs: Long, newFlags: Int) {
            size = newSize
            flags = newFlags
            offset = newOffset
            presentationTimeUs = newTimeUs
        }
    }

    /**
     * Runs [block] under the release lock unless the decoder is released.
     * On an [IllegalStateException] the decoder is re-initialized and [onError] is called.
     */
    inline fun hotReleaseGuard(onError: () -> Unit = { }, block: () -> Unit) {
        releaseLock.withLock {
            if (!isReleased) {
                try {
                    block()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    initDecoder()
                    onError()
                }
            }
        }
    }

    /**
     * Reused by every dequeueOutputBuffer call; callbacks in drainOutput receive this same object,
     * so its values are only valid until the next drain.
     */
    var bufferInfo: MediaCodec.BufferInfo = MediaCodec.BufferInfo()
    /**
     * Fair and reentrant; reentrancy matters because initDecoder takes the lock again while
     * callers such as pullNextRawData already hold it.
     */
    var releaseLock = ReentrantLock(true)

    /**
     * Input wrapper is rebuilt for each configured codec in initDecoder; the output wrapper is
     * created lazily in drainOutputRaw. Both are cleared on release.
     */
    private var decoderInputBuffers: InputBufferCompat? = null
    private var decoderOutputBuffers: OutputBufferCompat? = null

    /**
     * Only set to true, in release; once set, every lock-guarded method does nothing.
     */
    var isReleased = false
    /**
     * Marked before configure and start, so a later reinit, stopDecoder or release calls stop on
     * that codec.
     */
    private var isStartTriggered = false

    /**
     * Cleared when input reaches its end or output ends; initDecoder and seekTo set both back to
     * true.
     */
    var inputAvailable = true
    var outputAvailable = true

    /**
     * Counts consecutive input timeouts; reset by initDecoder and by any non-timeout input result.
     */
    var timeOutRetries = 0

    /**
     * Construction selects the first video track if one exists; the setter releases the old
     * extractor when a different one is assigned.
     */
    public var extractor: MediaExtractor = source.createMediaExtractor()?.also { selectVideoTrack(it) } ?: throw InvalidVideoSource()
        set(value) {
            if (field != value) {
                field.release()
                field = value
            }
        }

    /**
     * Assigning a different codec releases the previous one, so reusing the same instance in
     * initDecoder keeps it alive.
     */
    @Volatile
    var mediaDecoder: MediaCodec? = null
        set(value) {
            if (field != value) {
                field?.release()
                field = value
            }
        }

    /**
     * Replaced when the codec reports INFO_OUTPUT_FORMAT_CHANGED, and used by initDecoder to pick
     * and configure the codec.
     */
    var currentFormat: VideoSource.FormatInfo = source.fetchFormatInfo() ?: throw InvalidVideoSource()

    /**
     * Connects the decoder to another [VideoSource].
     */
    var source: VideoSource = source
        set(value) {
            if (field != value) {
                releaseLock.withLock {
                    if (!isReleased) {
                        try {
                            // The field is stored first; assigning extractor then releases the old
                            // extractor through its setter.
                            field = value

                            extractor = value.createMediaExtractor()?.also { selectVideoTrack(it) } ?: throw InvalidVideoSource()
                            currentFormat = value.fetchFormatInfo() ?: throw InvalidVideoSource()
                            // Clearing also drops the initial 0 entry, and -1 marks that nothing
                            // has been decoded yet for the new source.
                            seekTimingsInUs.clear()
                            lastPresentationTimeInUs = -1L
                            bufferSize = currentFormat.bufferSize
                            // The offset is minus one frame duration converted to microseconds, so
                            // decodeFrameAt aims one frame before the requested time.
                            frameFetchOffsetInMicro = -VideoSource.framesDurationInNano(1, value.fetchFormatInfo()!!.frameRate)
                                .let { TimeConverter.convert(it, TimeUnit.NANOSECONDS, TimeUnit.MICROSECONDS) }

                            supportStatus = if (value.isValidMediaFile()) {
                                DecoderSupportStatus.CONTAINER_UNSUPPORTED
                            } else {
                                DecoderSupportStatus.UNKNOWN
                            }
                            // Builds a codec for the new format, resetting the input and output
                            // flags.
                            initDecoder()
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                            initDecoder()
                        }
                    }
                }
            }
        }

    /**
     * Set a Surface as the render target, the video will render to this frame automatically and no call to [pullNextRawData]
     * is required.
     */
    var surface: Surface? = null
        set(value) {
            // Also runs when the same surface is set again while no codec exists, so setting a
            // surface is a way to create the decoder; a null value only stores the field.
            if (field != value || mediaDecoder == null) {
                field = value
                if (value != null) {
                    releaseLock.withLock {
                        if (!isReleased) {
                            try {
                                if (mediaDecoder == null) {
                                    initDecoder()
                                } else {
                                    try {
                                        // Swaps the render target on the running codec; if that
                                        // fails, the codec is reset and rebuilt, and initDecoder
                                        // configures it with the new surface since the field is
                                        // already set.
                                        mediaDecoder?.setOutputSurface(value)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        mediaDecoder?.reset()
                                        initDecoder()
                                    }
                                }
                            } catch (e: IllegalStateException) {
                                e.printStackTrace()
                                initDecoder()
                            }
                        }
                    }
                }
            }
        }

    val width: Int get() = currentFormat.width
    val height: Int get() = currentFormat.height

    val cropLeft: Int get() = currentFormat.cropLeft
    val cropTop: Int get() = currentFormat.cropTop
    val cropRight: Int get() = currentFormat.cropRight
    val cropBottom: Int get() = currentFormat.cropBottom

    /**
     * Starts from container validity; initDecoder moves it to CODEC_SUPPORTED or
     * CODEC_UNSUPPORTED.
     */
    var supportStatus = if (source.isValidMediaFile()) {
        DecoderSupportStatus.CONTAINER_SUPPORTED
    } else {
        DecoderSupportStatus.UNKNOWN
    }

    /** [seekTimingsInUs] is a list off already seeked presentation timings.
     * It helps to search already seeked frames and to detect of we need to upen the input stream before searching
     */
    val seekTimingsInUs = TreeSet<Long>().also { it.add(0) }
    /**
     * Capacity of buffers from createSampleBuffer; refreshed from the new format when source
     * changes.
     */
    var bufferSize = currentFormat.bufferSize
    var lastPresentationTimeInUs = -1L
    /**
     * Stays 0 until source is replaced.
     */
    var frameFetchOffsetInMicro = 0L

    // The samples read are those of the first video track.
    private fun selectVideoTrack(extractor: MediaExtractor) = findFirstVideoTrack(extractor).takeIf { it >= 0 }?.let { extractor.selectTrack(it) }

    // returns -2 if the extractor has no video track
    private fun findFirstVideoTrack(extractor: MediaExtractor) = (0 until extractor.trackCount).find {
        // A track counts as video if its MIME starts with "video/"; tracks without a MIME are
        // skipped.
        extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
    } ?: -2

    override fun streamingFormat(): MediaFormat = currentFormat.native

    /**
     * Allocates a new heap buffer on each call.
     */
    override fun createSampleBuffer(): ByteBuffer = ByteBuffer.allocate(bufferSize)

    @SuppressLint("WrongConstant")
    override fun pullNextSampleData(buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        // Reads compressed samples directly from the extractor, bypassing the codec; a negative
        // count means no more samples, giving size 0 and the end-of-stream flag.
        val sampleData = extractor.readSampleData(buffer, 0)
        info.size = sampleData.coerceAtLeast(0)
        val sampleFlags = extractor.getSampleFlags()
        info.flags = sampleFlags
        if (sampleData < 0) {
            info.flags = info.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
        }
        info.presentationTimeUs = extractor.sampleTime
        info.offset = 0

        // Advances even after the last sample, so each call consumes one sample.
        extractor.advance()
    }

    /**
     * Performs one input step and one output step per call and returns whether more output is
     * expected; false also covers a missing codec or a caught codec error.
     */
    override fun pullNextRawData(onFrameReached: (BufferInfo, ByteArray) -> Unit): Boolean {
        releaseLock.withLock {
            if (!isReleased) {
                try {
                    if (mediaDecoder == null) initDecoder()
                    val decoder = mediaDecoder ?: return false

                    if (inputAvailable) {
                        // After INPUT_END no more input is queued until initDecoder or seekTo
                        // reopens it.
                        inputAvailable = queueInput(decoder) != INPUT_END
                    }

                    if (outputAvailable) {
                        outputAvailable = drainOutputRaw(decoder, onFrameReached)
                        return outputAvailable
                    }
                    return false
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    initDecoder()
                }
            }
        }
        return false
    }

    override fun close() {
        release()
    }

    /**
     * This will decode and render to a buffer until a frame is available.
     *
     * @param firstFrameAfterUs provide the [Long] value in microseconds of first frame decoded before. If the current decoded
     *            frame in older - it will be skipped
     *
     * @param lastFrameBeforeUs provide the [Long] value in microseconds of last frame. If the current decoded
     *            frame in newer - it will be discarded
     *
     * @return return true until a next frame is expected
     *
     * */
    fun decodeNextFrame(
        firstFrameAfterUs: Long = -1L,
        lastFrameBeforeUs: Long = -1L,
        onFrameReached: (MediaCodec.BufferInfo) -> Unit,
    ): Boolean {
        // Allows one codec restart per call; a second run of timeouts in the same call gives up.
        var timeOutRetriedOnce = false

        var decodeDone = false
        // Each iteration takes the lock separately, so release from another thread can interleave
        // between iterations.
        while (!decodeDone && !isReleased && (inputAvailable || outputAvailable)) {
            releaseLock.withLock {
                if (!isReleased) {
                    try {
                        // The return leaves decodeNextFrame itself, because withLock is inline.
                        val decoder = mediaDecoder ?: return false
                        val inputState = if (inputAvailable) queueInput(decoder) else INPUT_END

                        if (inputState == INPUT_TIMEOUT) {
                            // Compares before incrementing: starting from 0, the 101st consecutive
                            // timeout triggers the restart, and initDecoder resets the counter to
                            // 0.
                            if (timeOutRetries++ >= MAX_TIMEOUT_RETRY) {
                                if (timeOutRetriedOnce) {
                                    SentryLogcatAdapter.w(javaClass.simpleName, "Video still stuck and restart does not work. This is a device vendor issue or an issue with the video format.")
                                    inputAvailable = false
                                    outputAvailable = false
                                    return false
                                }

                                SentryLogcatAdapter.w(javaClass.simpleName, "Video decoding stuck at ${extractor.getSampleTime()}us, this is an device vendor issue. We try to restart the decoder.")
                                initDecoder()
                                // Seek mode 0 is MediaExtractor.SEEK_TO_PREVIOUS_SYNC, so decoding
                                // resumes at the key frame at or before the lower bound.
                                extractor.seekTo(firstFrameAfterUs, 0)
                                timeOutRetriedOnce = true
                            }
                        } else {
                            timeOutRetries = 0
                        }
                        // INPUT_TIMEOUT and INPUT_EVENT keep input available; only INPUT_END ends
                        // the input while output is still drained.
                        inputAvailable = inputState != INPUT_END
                        // Once output has ended, the call stops after queuing input.
                        if (!outputAvailable) return false

                        // The upper bound is clamped to the duration: with default -1 the minimum
                        // stays -1, meaning no bound; 8,000,000 us against a 5,000,000 us video
                        // becomes 5,000,000.
                        outputAvailable = drainOutput(firstFrameAfterUs, min(lastFrameBeforeUs, currentFormat.durationInUs), decoder) {
                            // Set only when a frame is reported, so frames skipped as out of range
                            // keep the loop running.
                            decodeDone = true
                            onFrameReached(it)
                        }
                        if (decodeDone || !outputAvailable) return outputAvailable
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                        // After a reinit the decoder is fresh, but inputAvailable and
                        // outputAvailable are forced to false, so this call ends and returns false.
                        initDecoder()
                        inputAvailable = false
                        outputAvailable = false
                    }
                }
            }
        }
        return false
    }

    /**
     * Decodes the next available frame and passes it to [onFrameReached] if it is in range.
     *
     * @return false once the end of stream or a frame after [lastFrameBeforeUs] is reached
     */
    fun drainOutput(
        firstFrameAfterUs: Long,
        lastFrameBeforeUs: Long,
        decoder: MediaCodec,
        onFrameReached: (MediaCodec.BufferInfo) -> Unit
    ): Boolean {
        // Await available output frame
        val indexOrStatus = decoder.dequeueOutputBuffer(bufferInfo, DECODER_OUTPUT_TIMEOUT)
        // A non-negative value is an output buffer index; negative values are status codes handled
        // below.
        if (indexOrStatus >= 0) {
            // there is a valid output decoded.
            // check of lower or upper bound and reject by by setting render to false
            val isAfterFirst = firstFrameAfterUs < 0 || bufferInfo.presentationTimeUs >= firstFrameAfterUs
            val isBeforeLast = lastFrameBeforeUs <= 0 || bufferInfo.presentationTimeUs <= lastFrameBeforeUs
            // Empty buffers, such as one carrying only end of stream, are never rendered.
            val render = bufferInfo.size != 0 && isAfterFirst && isBeforeLast
            val notDecodable = bufferInfo.flags and MediaCodec.BUFFER_FLAG_PARTIAL_FRAME != 0
            // Every dequeued time is recorded, skipped ones too, so decodeFrameAt can tell where
            // the decoder stands.
            seekTimingsInUs.add(bufferInfo.presentationTimeUs) // Save as already seeked
            // With render true, the frame goes to the configured surface; bufferInfo keeps its
            // values for the callback after the buffer is returned.
            decoder.releaseOutputBuffer(indexOrStatus, render)

            // only report complete frames that are in range
            if (render && !notDecodable) {
                onFrameReached(bufferInfo)
            }
            // Updated for skipped frames as well, so it tracks the decoder position rather than
            // the last reported frame.
            lastPresentationTimeInUs = bufferInfo.presentationTimeUs

            // Output ends at end of stream or at the first frame past the upper bound.
            return (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0 && isBeforeLast
        }

        // Other status codes, such as try-again-later, leave everything unchanged and return true.
        if (indexOrStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // Subsequent data will conform to new format, use new format for buffer sizing
            currentFormat = VideoSource.parseFormatInfo(decoder.outputFormat, extractor.getSampleTrackIndex())
        }

        return true
    }

    private fun drainOutputRaw(
        decoder: MediaCodec,
        onFrameReached: (VideoBufferInfo, ByteArray) -> Unit
    ): Boolean {
        // Await available output frame
        val indexOrStatus = decoder.dequeueOutputBuffer(bufferInfo, DECODER_OUTPUT_TIMEOUT)
        if (indexOrStatus >= 0) {
            // there is a valid output decoded.
            val buffers = decoderOutputBuffers ?: OutputBufferCompat(decoder).also { decoderOutputBuffers = it }

            // Copies bufferInfo.size bytes from the buffer's position; if the wrapper has no
            // buffer for the index, the array stays zero-filled.
            val result = ByteArray(bufferInfo.size)
            buffers.get(indexOrStatus)?.let {
                it.get(result)
                (it as Buffer).clear()
            }
            // Never rendered, since the bytes were already copied out.
            decoder.releaseOutputBuffer(indexOrStatus, false)

            // Passes a snapshot of the shared info so the callback's values survive the next
            // dequeue.
            onFrameReached(VideoBufferInfo(bufferInfo), result)

            return (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0
        }

        // Every status code, including a format change, is ignored here.
        return true
    }

    /**
     * Jumps to defined frame time
     */
    fun decodeFrameAt(timeInUs: Long, onFrameReached: (MediaCodec.BufferInfo) -> Unit): Boolean {
        // With an offset of -40,000 us, a request for 1,000,000 us targets 960,000 us; results
        // below 0 are clamped to 0.
        val targetFrameTimeUs = max(timeInUs + frameFetchOffsetInMicro, 0L)
        val lastSeek = max(targetFrameTimeUs + 1, 0L)

        // nothing is decoded if the next known frame after the target is the last presented one
        val nextKnownFrameInUs = seekTimingsInUs.higher(lastSeek)
        if (lastPresentationTimeInUs != nextKnownFrameInUs) {
            // seek if the frame we want is older than the last presented frame
            // or more than one second ahead of it
            if (lastPresentationTimeInUs > targetFrameTimeUs || targetFrameTimeUs - lastPresentationTimeInUs > 1000_000L) {
                FS.log_v(
                    javaClass.simpleName,
                    "autoSeek $lastPresentationTimeInUs > $timeInUs with diff ${lastPresentationTimeInUs - timeInUs}us"
                )
                // Seeks with the unshifted time to the previous sync frame; frames before the
                // target are then decoded but not reported.
                seekTo(timeInUs)
            }

            // Uses the shifted target as lower bound and no upper bound.
            return decodeNextFrame(targetFrameTimeUs, -1L, onFrameReached)
        }

        return true
    }

    /**
     * Initialize video decoder and setup resource pool to query next decoding-frames
     */
    fun initDecoder() {
        // Loops over decoder candidates, putting each name whose setup throws on a block list
        // before the next lookup; if no named decoder is found, it falls back to
        // createDecoderByType.
        timeOutRetries = 0

        // Local copy keeps the whole loop on one format even if the property changes meanwhile.
        val currentFormat = currentFormat
        val blackList = mutableListOf<String>()
        var codecName: String? = null

        while (true) {
            try {
                // The name that failed in the previous iteration is blocked before the next
                // lookup.
                if (codecName != null) {
                    blackList += codecName
                }
                codecName = DecoderSelector.findDecoderName(currentFormat.mimeType, currentFormat.width, currentFormat.height, currentFormat.frameRate, blackList)
                if (codecName == null) {
                    // Only tried when the format's own MIME finds no decoder; the translated MIME
                    // uses the same size, rate and block list.
                    codecName = mimeTypeTranslate[currentFormat.mimeType.lowercase(Locale.getDefault())]?.let { DecoderSelector.findDecoderName(it, currentFormat.width, currentFormat.height, currentFormat.frameRate, blackList) }
                }

                val decoder: MediaCodec
                if (codecName != null) {
                    // Reuses the current codec when it has the chosen name, stopping it if started
                    // and resetting it so it can be configured again; if that fails or the decoder
                    // is released, a new codec is created.
                    decoder = releaseLock.withLock {
                        if (!isReleased) {
                            try {
                                mediaDecoder?.takeIf { it.name == codecName }?.apply {
                                    if (isStartTriggered) {
                                        isStartTriggered = false
                                        stop()
                                    }
                                    reset()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        } else null
                    } ?: MediaCodec.createByCodecName(codecName)
                } else {
                    // The marker name means no named decoder is left; a failure on this path ends
                    // the loop instead of retrying.
                    codecName = MIME_TYPE_DECODER
                    decoder = MediaCodec.createDecoderByType(currentFormat.mimeType)
                }
                // Set before configure and start so later cleanup calls stop on this codec.
                isStartTriggered = true
                try {
                    // Renders to the surface when one is set; with no surface, output stays in
                    // buffers for drainOutputRaw.
                    decoder.configure(currentFormat.native, surface, null, 0)
                    decoder.start()
                } catch (e: Exception) {
                    // Only a codec created in this call is released; a reused one stays owned by
                    // mediaDecoder.
                    if (decoder !== mediaDecoder) decoder.release()
                    throw e
                }
                // New input wrapper for this codec; the output wrapper is cleared so
                // drainOutputRaw recreates it.
                decoderInputBuffers = InputBufferCompat(decoder)
                decoderOutputBuffers = null
                supportStatus = DecoderSupportStatus.CODEC_SUPPORTED
                // Replacing the field releases the previous codec if it is a different instance.
                mediaDecoder = decoder
            } catch (e: IllegalArgumentException) {
                // A named codec that rejects the format is retried with the next candidate; on the
                // fallback path the decoder is marked unsupported and cleared, which releases the
                // old codec.
                if (codecName != MIME_TYPE_DECODER) continue
                supportStatus = DecoderSupportStatus.CODEC_UNSUPPORTED
                SentryLogcatAdapter.w(javaClass.simpleName, "No Decoder resource found, device do not fit the minimum requirements for this video format.")
                e.printStackTrace()
                mediaDecoder = null
            } catch (e: Exception) {
                e.printStackTrace()
                // Any other failure follows the same rule: retry named codecs, give up on the
                // fallback.
                if (codecName != MIME_TYPE_DECODER) continue
                supportStatus = DecoderSupportStatus.CODEC_UNSUPPORTED
                mediaDecoder = null
            }
            break
        }

        // Lists every name that failed during this call.
        if (blackList.size > 0) {
            SentryLogcatAdapter.w(
                javaClass.simpleName,
                "Some decoder resources are blocked by the device or another Application." +
                    "The decoding is maybe slow, this can be a limitation of cheap devices, an issue with input video format, or an issue with another Application." +
                    "Sorry, but there is nothing Acme Media can do against it.\n" +
                    "Blocked decoders are: [\n" +
                    blackList.joinToString(",\n") { "${it.substringAfterLast('.')}$it" } +
                    "\n]"
            )
        }

        // Reopens input and output so decoding starts again with the new codec.
        inputAvailable = true
        outputAvailable = true
    }

    fun queueInput(decoder: MediaCodec): Int {
        // Waits at most DECODER_INPUT_TIMEOUT for a free input slot.
        val bufIndex = decoder.dequeueInputBuffer(DECODER_INPUT_TIMEOUT)
        if (bufIndex >= 0) {
            // Without a wrapper buffer at that index, the method reports INPUT_END without queuing
            // anything.
            decoderInputBuffers?.get(bufIndex)?.let { buffer ->
                val sampleSize = extractor.readSampleData(buffer, 0)
                // A negative size means the extractor has no more samples; an empty buffer flagged
                // end of stream is queued so the codec can emit its remaining frames.
                if (sampleSize >= 0) {
                    val presentationTimeUs = extractor.sampleTime
                    decoder.queueInputBuffer(bufIndex, 0, sampleSize, presentationTimeUs, 0)
                    extractor.advance()
                    return INPUT_TAKEN
                } else {
                    decoder.queueInputBuffer(bufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                    return INPUT_END
                }
            }

            return INPUT_END // we dont have buffer
        } else if (bufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            return INPUT_TIMEOUT
        }
        // Any other negative status keeps input open without consuming a sample.
        return INPUT_EVENT
    }

    /**
     * Stop using decoder and free resources
     */
    override fun release() {
        // The flag is set first so guarded methods stop; stop and release are caught separately so
        // the extractor is still released. The mediaDecoder field keeps its reference.
        releaseLock.withLock {
            if (!isReleased) {
                try {
                    isReleased = true
                    mediaDecoder?.let { decoder ->
                        if (isStartTriggered) {
                            try {
                                decoder.stop()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        try {
                            decoder.release()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    decoderInputBuffers = null
                    decoderOutputBuffers = null
                    extractor.release()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    initDecoder()
                }
            }
        }
    }

    /**
     * Seek extractor to defined timing
     */
    public fun seekTo(timeUs: Long, mode: Int = MediaExtractor.SEEK_TO_PREVIOUS_SYNC) {
        releaseLock.withLock {
            if (!isReleased) {
                try {
                    // Moves the extractor, then flushes the codec to drop frames queued for the
                    // old position before reopening input and output.
                    extractor.seekTo(timeUs, mode)

                    try {
                        mediaDecoder?.flush()
                    } catch (e: Exception) {
                        // flush failures are ignored
                    }

                    inputAvailable = true
                    outputAvailable = true
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    initDecoder()
                }
            }
        }
    }

    /**
     * Starts the decoder if it is not started.
     */
    fun startDecoder() {
        // Checked without the lock; the flag is set before start, so a later stopDecoder or
        // release calls stop.
        if (!isStartTriggered) {
            releaseLock.withLock {
                if (!isReleased) {
                    try {
                        isStartTriggered = true
                        mediaDecoder?.start()
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                        initDecoder()
                    }
                }
            }
        }
    }

    /**
     * Stops the decoder if it is started.
     */
    fun stopDecoder() {
        // The flag is cleared before stop, so a failing stop is not retried by release.
        if (isStartTriggered) {
            releaseLock.withLock {
                if (!isReleased) {
                    try {
                        isStartTriggered = false
                        val decoder = mediaDecoder
                        decoder?.stop()
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                        initDecoder()
                    }
                }
            }
        }
    }

    /**
     * Original first frame width of the source
     */
    val originalWidth: Int
        get() = source.fetchFormatInfo()?.width ?: 0

    /**
     * Original first frame height of the source
     */
    val originalHeight: Int
        get() = source.fetchFormatInfo()?.height ?: 0

    /**
     * First frame MediaFormat of the source
     */
    val format: VideoSource.FormatInfo get() = currentFormat

    /**
     * Runs on garbage collection when release was not called, repeating its cleanup without taking
     * the lock and without setting isReleased.
     */
    fun finalize() {
        if (!isReleased) {
            SentryLogcatAdapter.w(javaClass.simpleName, "Leak of resource. You need to call release()")

            mediaDecoder?.let { decoder ->
                if (isStartTriggered) {
                    try {
                        decoder.stop()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                try {
                    decoder.release()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            decoderInputBuffers = null
            decoderOutputBuffers = null

            try {
                extractor.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
