/*
 * Terminates the thread passed to it and blocks until it has ended.
 */
package ly.img.android.pesdk.backend.encoder.video

import ly.img.android.pesdk.utils.TerminableThread

internal object SignalEndOfInputStreamCallback : (TerminableThread) -> Unit {
  override fun invoke(it: TerminableThread) {
    it.terminateAndWait()
  }
}
