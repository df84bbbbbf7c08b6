/*
 * Terminates the encode thread and waits for it, then stops and releases the codec, then releases
 * the PCM source.
 */
package ly.img.android.pesdk.backend.encoder.video

import ly.img.android.pesdk.utils.TerminableThread

internal class StopEncoderCallback(val encoder: CompositionAudioEncoder) : (TerminableThread) -> Unit {
  override fun invoke(it: TerminableThread) {
    it.terminateAndWait()
    val outputAudioEncoder = encoder.codec.codec

    outputAudioEncoder.stop()
    outputAudioEncoder.release()
    encoder.pcmData.release()
  }
}
