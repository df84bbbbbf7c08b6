package ly.img.android.pesdk.ui.panels

import android.view.View

class d0(@JvmField val a: VideoTrimToolPanel) : View.OnClickListener {
  override fun onClick(view: View?) {
    val panel = a
    // Toggles playback: B() when u() is true, otherwise z().
    if (panel.a.u()) {
      panel.a.B()
    } else {
      panel.a.z()
    }
  }
}
