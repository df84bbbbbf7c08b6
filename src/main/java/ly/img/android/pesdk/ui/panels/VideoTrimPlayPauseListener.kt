/*
 * Click listener that calls pause() on the given panel's a when its isPlaying is true, and play()
 * otherwise.
 */
package ly.img.android.pesdk.ui.panels

import android.view.View

class VideoTrimPlayPauseListener(@JvmField val panel: VideoTrimToolPanel) : View.OnClickListener {
  override fun onClick(view: View?) {
    // Toggles playback: pause() when isPlaying is true, otherwise play().
    if (panel.a.isPlaying) {
      panel.a.pause()
    } else {
      panel.a.play()
    }
  }
}
