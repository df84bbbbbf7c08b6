/*
 * Wraps a short sample array with its sample rate and channel count, and derives the frame count
 * by dividing the sample count by the channel count.
 */
package ly.img.android.pesdk.audio

class AudioSampleBuffer(
  val samples: ShortArray,
  val sampleRate: Int,
  val channelCount: Int,
  monotonicBuffer: FloatArray,
) {
  val frameCount: Int = samples.size / channelCount
}
