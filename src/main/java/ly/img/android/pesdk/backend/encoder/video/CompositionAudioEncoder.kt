/*
 * Pulls PCM from an AudioCompositionPCMData into an AudioEncoder's codec and writes the encoded
 * output to a VideoMuxer on two threads. The decode thread fills codec input buffers up to
 * targetTime and parks when it has caught up. The encode thread drains output buffers, adds the
 * track when the format is known, and writes samples once the muxer has started.
 * signalEndOfInputStream lets the decode side finish, and stop ends the encode thread before
 * StopEncoderCallback releases the codec and the PCM source.
 */
package ly.img.android.pesdk.backend.encoder.video

import android.media.AudioFormat
import android.media.MediaCodec
import io.sentry.android.core.SentryLogcatAdapter
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData
import ly.img.android.pesdk.backend.encoder.AudioEncoder
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.BufferCache
import ly.img.android.pesdk.utils.PCMAudioData
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.TerminableThread
import ly.img.android.pesdk.utils.TimeConverter

class CompositionAudioEncoder(
    val stateHandler: StateHandler,
    val muxer: VideoMuxer,
    val codec: AudioEncoder,
    val startTime: Long,
    val endTime: Long
) {

  var outputEnded = false
  var stopRequested = false

  @Volatile
  var inputEndRequested = false

  @Volatile
  var decodeFinished = false

  var targetTime: Long = 0
  var audioTrackIndex = -1

  val bufferInfo = MediaCodec.BufferInfo()
  val sampleRate = codec.format.getInteger("sample-rate", 44100)
  val channelCount = codec.format.getInteger("channel-count", 2)
  val channelMask = codec.format.getInteger("channel-mask", AudioFormat.CHANNEL_OUT_STEREO)
  val pcmBuffer = BufferCache<ShortArray>()
  val outputBuffers = OutputBufferCompat(codec)
  val inputBuffers = lazy { InputBufferCompat(codec) }
  /**
   * This is a sample index into the PCM data; each readData call advances it, starting at the
   * index for startTime.
   */
  var readPosition = PCMAudioData.timeToIndex(sampleRate, startTime)
  val lock = ReentrantLock()
  val decodeThread = SingletonReference<TerminableThread> {
    TerminableThread(
        nameSuffix = "Decoder ${System.nanoTime()}",
        callback = {
          while (it.active && !decodeFinished) {
            // A false result means input has reached targetTime, output ended, or a step failed.
            // The call is repeated under the lock before the thread decides whether to finish or
            // park.
            if (!queueInputData(targetTime)) {
              var park = false
              lock.withLock {
                if (!queueInputData(targetTime)) {
                  // Once end of input is requested and no more input is wanted, the loop ends.
                  if (inputEndRequested) {
                    decodeFinished = true
                  } else {
                    if (it.active) {
                      // Parks the decode thread until it is woken; skipped once inactive so
                      // termination is not blocked. Marked under the lock, so a wake from the
                      // encoder (also under the lock) cannot be missed; it waits outside it.
                      it.makeDirty()
                      park = true
                    }
                  }
                }
              }
              if (park) it.waitIfDirty(0)
            }
          }
        }
    )
  }

  val pcmData = AudioCompositionPCMData(
      stateHandler = stateHandler
  )

  val encodeThread = SingletonReference<TerminableThread> {
    TerminableThread(
        nameSuffix = "Encoder ${System.nanoTime()}",
        callback = {
          while (it.active && !outputEnded) {
            // Output is dequeued only after the muxer has started, or before the track exists, so
            // that the format-change event which adds the track can arrive; otherwise the thread
            // sleeps 1 ms.
            if (muxer.started || audioTrackIndex == -1) {
              val encoderStatus = codec.codec.dequeueOutputBuffer(bufferInfo, 0)

              when {
                encoderStatus >= 0 -> {
                  val encodedBuffer = outputBuffers.get(encoderStatus)
                      ?: throw RuntimeException("EncoderOutputBuffer $encoderStatus was null.")

                  // Get the presentation time after dequeue.
                  val presentationTimeUs: Long = bufferInfo.presentationTimeUs

                  if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.

                  } else if (bufferInfo.size != 0) {
                    // Restrict the buffer to the encoded data.
                    encodedBuffer.position(bufferInfo.offset)
                    encodedBuffer.limit(bufferInfo.offset + bufferInfo.size)
                    muxer.writeSampleData(audioTrackIndex, encodedBuffer, bufferInfo)
                  }

                  codec.codec.releaseOutputBuffer(encoderStatus, false)

                  // The codec's end-of-stream flag ends this loop through outputEnded.
                  if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    outputEnded = true
                  }

                }

                encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER -> {
                  // When no output is pending and stop has been requested, the thread deactivates
                  // itself.
                  if (stopRequested) {
                    it.active = false
                  }
                }
                encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                  // Ignored.
                }
                encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                  // Until this runs, audioTrackIndex is -1.
                  audioTrackIndex = muxer.addTrack(codec.codec.outputFormat)
                }
                else -> {
                  SentryLogcatAdapter.d("Encoder", "unexpected result from audioEncoder.dequeueOutputBuffer: $encoderStatus")
                }
              }

            } else {
              // Give the muxer some time
              Thread.sleep(1)
            }
          }
        }
    )
  }

  init {
    muxer.tracks.add(this)
  }

  /**
   * The current audio encoder position.
   */
  var lastPresentationTime = startTime

  /**
   * Returns whether lastPresentationTime is still below targetTime, that is, whether more input is
   * wanted. It returns false at once after output ended. It waits up to 0.5 s for an input buffer;
   * without one it only reports that comparison. Exceptions are printed and swallowed.
   */
  fun queueInputData(targetTime: Long): Boolean {
    if (outputEnded) {
      return false
    }

    try {
      val decoder = codec.codec

      val index = decoder.dequeueInputBuffer(500000)

      if (index < 0) {
        return lastPresentationTime < targetTime
      }

      val buffer = inputBuffers.value.get(index)
          ?.order(AudioSource.PCM_BYTE_ORDER)
          ?.asShortBuffer()
          ?.also { it.clear() }
          ?: return lastPresentationTime < targetTime

      val capacity = buffer.capacity()

      val sampleInfo = pcmBuffer.state
      // The cached array is reused only if its length equals the buffer capacity in shorts, and it
      // is zeroed before reuse.
      sampleInfo.valid = pcmBuffer.let { it.valueOrNull?.size == capacity }
      // Prepare the cached sample array for reuse
      if (sampleInfo.valid) {
        sampleInfo.cache.valueOrNull?.fill(0)
      }
      // Otherwise the old array goes to onRelease, and a new array of capacity length is allocated
      // and stored back.
      val targetShorts = sampleInfo.cache.valueOrNull.let {
        if (it == null || !sampleInfo.valid) {
          it?.let { sampleInfo.cache.onRelease(it) }
          ShortArray(capacity)
        } else {
          it
        }
      }.also { sampleInfo.cache.valueOrNull = it }

      readPosition = pcmData.readData(
          buffer = targetShorts,
          startIndex = readPosition,
          destinationSampleRate = sampleRate,
          destinationOutputChannelCount = channelCount
      )
      buffer.put(targetShorts).also { it.position(0) }

      val position = PCMAudioData.indexToTime(sampleRate, readPosition)

      // The timestamp is the start of this buffer relative to startTime, taken from the previous
      // position. Times are nanoseconds, so a difference of 2,000,000,000 is queued as 2,000,000
      // µs.
      val pos2time = lastPresentationTime - startTime

      // End of stream is flagged once the read reaches endTime; that last buffer is still queued
      // at full size.
      val flags = if (position >= endTime) {
        MediaCodec.BUFFER_FLAG_END_OF_STREAM
      } else {
        0
      }

      // For example, 4096 shorts are queued as 8192 bytes.
      val size = targetShorts.size * 2 // short (2byte) size

      decoder.queueInputBuffer(
          index, 0, size,
          TimeConverter.convert(pos2time, TimeUnit.NANOSECONDS, TimeUnit.MICROSECONDS),
          flags
      )
      lastPresentationTime = position
    } catch (e: Exception) {
      e.printStackTrace()
    }

    return lastPresentationTime < targetTime

  }

  /** No more input: the decode thread ends once it has queued the last buffer (up to endTime). */
  fun signalEndOfInputStream() {
    // The flag is volatile so the decode thread sees it, and the wake lets a parked thread
    // re-check and set decodeFinished.
    inputEndRequested = true
    decodeThread.ifExists { it.wake() }
    decodeThread.destroy(SignalEndOfInputStreamCallback)
  }

  /** Ends the encoder thread once the codec has no pending output, then stops the codec. */
  fun stop() {
    stopRequested = true
    // The encode thread reads stopRequested when the codec reports INFO_TRY_AGAIN_LATER.
    encodeThread.destroy(StopEncoderCallback(this))
  }

}
