package ly.img.android.pesdk.backend.encoder.video

import android.media.MediaCodec
import io.sentry.android.core.SentryLogcatAdapter
import java.nio.ByteBuffer
import ly.img.android.pesdk.backend.decoder.MediaDecoder
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.TerminableThread

/**
 * Wraps a [MediaCodec] encoder and writes its encoded output to a [VideoMuxer].
 *
 * If a [source] decoder is given, its samples are passed to the muxer directly.
 */
class NativeCodecEncoder(
        val muxer: VideoMuxer,
        val codec: MediaCodec,
        val startOffsetNs: Long,
        val endTimeNs: Long,
        val source: MediaDecoder?
) {
    /**
     * Reused across calls; created lazily from the source on the first call to decodeSourceFrame.
     */
    var sampleBuffer: ByteBuffer? = null


    var endOfStream: Boolean = false
    var stopRequested = false
    var trackIndex: Int = -1

    val bufferInfo = MediaCodec.BufferInfo()
    val outputBuffers = OutputBufferCompat(codec)
    val inputBuffers =
            lazy { InputBufferCompat(codec) }

    /**
     * End timestamp of the most recently encoded output sample, in nanoseconds.
     */
    var lastPresentationNs = -1L

    init {
        // Registering here counts this encoder toward the number of tracks the muxer waits for
        // before it starts, so every encoder must exist before the first addTrack call completes
        // the set.
        muxer.tracks.add(this)
    }

    /**
     * Copies one source sample to the muxer and returns its presentation time in nanoseconds.
     * Returns 0 while the muxer has not started, and -1 when there is no source or the stream has
     * ended.
     */
    fun decodeSourceFrame(maxPresentationTimeNs: Long): Long {
        if (source == null) {
            return -1
        }

        if (!muxer.started) {
            // Muxer not configured, we don't know where to place the new samples yet
            return 0L
        }

        if (endOfStream) {
            // nothing more to do
            return -1
        }

        var result: Long = -1

        var sampleBuffer = sampleBuffer
        val firstSample = sampleBuffer == null
        if (firstSample) {
            // Create sample buffer.
            sampleBuffer = source.createSampleBuffer()
            this@NativeCodecEncoder.sampleBuffer = sampleBuffer
        }


        // Samples earlier than the last encoded output, converted to microseconds, are skipped so
        // this track does not fall behind the encoder's output.
        val audioLimit = lastPresentationNs / 1000L
        val bufferInfo = bufferInfo

        var presentationTimeUs = 0L
        // Keeps pulling past samples before the limit unless end of stream is reached. On the
        // first call it also skips until a key frame, so the track never begins with a frame that
        // depends on earlier ones.
        do {
            source.pullNextSampleData(sampleBuffer!!, bufferInfo)
            presentationTimeUs = bufferInfo.presentationTimeUs
        } while ((presentationTimeUs < audioLimit && bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0) ||
                (firstSample && bufferInfo.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME == 0))

        // A sample at or beyond maxPresentationTimeNs, or one flagged end of stream, ends this
        // track. The EOS flag is then written together with that sample.
        if (presentationTimeUs * 1000L < maxPresentationTimeNs && bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0) {
            result = presentationTimeUs * 1000L
            // Got a valid frame.
        } else {
            // Didn't get a frame we can use.  Must post an EOS frame.
            bufferInfo.run { flags = flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM }
            this@NativeCodecEncoder.endOfStream = true
            result = -1
        }

        try {
            muxer.writeSampleData(trackIndex, sampleBuffer, bufferInfo)
        } catch (e: IllegalStateException) {
            throw IllegalStateException()
        }


        return result
    }

    fun addMuxerTrack() {
        try {
            if (trackIndex < 0) {
                // Only registers once; a source is required here and the call throws if it is
                // null.
                trackIndex = muxer.addTrack(source!!.streamingFormat())
            }
        } catch (e: IllegalStateException) {
            throw IllegalStateException()
        }
    }

    /** The thread draining encoded samples from the codec into the muxer */
    val encoderThread =
            SingletonReference<TerminableThread> {
                TerminableThread(
                        "Encoder ${System.nanoTime()}"
                ) { loop ->
                    while (loop.active && !endOfStream) {
                        // Once this track is registered, output cannot be written until every
                        // other track has registered too, so polling waits rather than dequeuing.
                        val needsMuxer = !muxer.started && trackIndex != -1
                        if (needsMuxer) {
                            // The track is registered, wait until the muxer has started.
                            Thread.sleep(1)
                            continue
                        }

                        // A timeout of 0 makes this a non-blocking poll; the loop spins until
                        // output, a status change or a stop arrives.
                        val encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 0L)
                        if (encoderStatus >= 0) {
                            val encodedData = outputBuffers[encoderStatus]
                                    ?: throw RuntimeException("EncoderOutputBuffer " + encoderStatus +
                                            " was null.")


                            // Adding 999 rounds up to the end of the microsecond. For example,
                            // 33366 µs gives 33366999 ns, which is the limit used in
                            // decodeSourceFrame.
                            lastPresentationNs = bufferInfo.presentationTimeUs * 1000L + 999L
                            if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                                // Codec config data is not written to the muxer.
                            } else if (bufferInfo.size != 0) {
                                // Adjust the ByteBuffer values to match BufferInfo.
                                encodedData.position(bufferInfo.offset)
                                // The muxer reads from position to limit, so the buffer must be
                                // narrowed to the valid bytes first.
                                encodedData.limit(bufferInfo.offset + bufferInfo.size)

                                // Write data to .mp4.
                                muxer.writeSampleData(trackIndex, encodedData, bufferInfo)
                            }
                            // Every dequeued output buffer is released, including config buffers,
                            // or the codec runs out of output buffers.
                            codec.releaseOutputBuffer(encoderStatus, false)

                            if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                                endOfStream = true
                            }
                        } else if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            // No output available yet
                            if (stopRequested) {
                                // After a stop request, the thread ends at the first moment no
                                // output is waiting, even if end of stream was never seen.
                                loop.active = false
                            }
                        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            // nothing to do
                        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            val newFormat = codec.outputFormat

                            // The output format is only known at this point, so the track is
                            // registered here. Registering may also start the muxer.
                            trackIndex = muxer.addTrack(newFormat)
                        } else {
                            SentryLogcatAdapter.d("Encoder", "unexpected result from audioEncoder.dequeueOutputBuffer: $encoderStatus")
                        }
                    }
                }
            }

    fun stop() {
        val hasThread = encoderThread.exists()
        if (hasThread) {
            // This must be set before terminating the thread, so its loop can exit on an empty
            // poll.
            stopRequested = true
            // The codec is stopped and released only after the thread has finished, so it is never
            // dequeued from after release.
            encoderThread.destroy {
                it.terminateAndWait()
                codec.stop()
                codec.release()

                source?.release()
            }

        }
    }
}
