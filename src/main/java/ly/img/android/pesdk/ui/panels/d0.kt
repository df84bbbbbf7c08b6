package ly.img.android.pesdk.ui.panels

import android.view.View

class d0(@JvmField val a: VideoTrimToolPanel) : View.OnClickListener {
  override fun onClick(view: View?) {
    val panel = a
    // Toggles playback: pause() when isPlaying is true, otherwise play().
    if (panel.a.isPlaying) {
      panel.a.pause()
    } else {
      panel.a.play()
    }
  }
}
