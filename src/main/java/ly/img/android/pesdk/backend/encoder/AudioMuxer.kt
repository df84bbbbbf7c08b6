/*
 * Creates a 48 kHz stereo 16-bit streaming AudioTrack and a lazily made mixer thread, whose
 * callback only waits on its flags. Static helpers cross-fade two 16-bit samples by a time weight;
 * the arithmetic lives in SampleMixer and is reached through the companion object.
 */
package ly.img.android.pesdk.backend.encoder

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.TerminableThread
import ly.img.android.pesdk.utils.ThreadSafeFlags
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.math.min
import kotlin.math.roundToInt

@Suppress("ArrayInDataClass")
@SuppressLint("InlinedApi")
class AudioMuxer {

  /**
   * Unused for now.
   */
  inner class MuxerTrack {}

  /**
   * This minimum is both queried here and used as the AudioTrack's buffer size.
   */
  val minBufferSize = AudioTrack.getMinBufferSize(
      48000,
      AudioFormat.CHANNEL_OUT_STEREO,
      AudioFormat.ENCODING_PCM_16BIT
  )

  val audioTrack = AudioTrack(
      AudioManager.STREAM_MUSIC,
      48000,
      AudioFormat.CHANNEL_OUT_STEREO,
      AudioFormat.ENCODING_PCM_16BIT,
      minBufferSize,
      AudioTrack.MODE_STREAM
  )

  private val lock = ReentrantReadWriteLock(true)
  private val tracks = HashSet<MuxerTrack>()

  private class MixerRunnable(private val audioMuxer: AudioMuxer) : (ThreadSafeFlags) -> Unit {
    override fun invoke(it: ThreadSafeFlags) {
      // Each pass only waits on the thread's flags with a limit of 100; no mixing happens here.
      it.waitIfDirty(100)
    }
  }

  private val mixerCallback = MixerRunnable(this)

  /**
   * Creates a separate thread for audio mixing.
   */
  private val mixerThread = SingletonReference<TerminableThread> {
    TerminableThread(
        nameSuffix = "Audio muxer" + System.nanoTime(),
        callback = mixerCallback
    )
  }

  private object SampleMixer {

    @JvmStatic
    fun mix(s1: Short, s2: Short, time: Float): Int {
      // For time below 0, s1 keeps full weight and s2 is scaled down; above 0, the reverse. With
      // s1=1000, s2=2000 and time=0.25, r1=750 and r2=2000, giving 2750; with time=-0.5, r1=1000
      // and r2=1000, giving 2000.
      val r1 = s1 * min(1 - time, 1f)
      val r2 = s2 * min(time + 1f, 1f)
      // The sum is clamped to the short range, so 30000 + 30000 yields 32767.
      return MathUtils.clamp(
          (r2 + r1).roundToInt(),
          Short.MIN_VALUE.toInt(),
          Short.MAX_VALUE.toInt()
      )
    }

    @JvmStatic
    fun mixInto(result: ShortArray, samplesToAdd: ShortArray, time: Float) {
      // result is overwritten in place, one index at a time.
      require(result.size == samplesToAdd.size) {
        "array size must be equal"
      }
      result.forEachIndexed { index, shorts ->
        result[index] = mix(shorts, samplesToAdd[index], time).toShort()
      }
    }
  }

  companion object {
    const val DEFAULT_TRACK_INDEX = 0

    @JvmStatic
    fun mix(s1: Short, s2: Short, time: Float): Int = SampleMixer.mix(s1, s2, time)

    @JvmStatic
    fun mixInto(result: ShortArray, samplesToAdd: ShortArray, time: Float) = SampleMixer.mixInto(result, samplesToAdd, time)
  }

}
