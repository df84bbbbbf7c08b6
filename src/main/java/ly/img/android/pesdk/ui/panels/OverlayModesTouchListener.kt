/*
 * Used as a View.OnTouchListener. It never consumes a touch, and neither the view nor the event
 * argument is read.
 */
package ly.img.android.pesdk.ui.panels

import android.view.MotionEvent
import android.view.View

class OverlayModesTouchListener(@JvmField val panel: OverlayToolPanel) : View.OnTouchListener {

  override fun onTouch(view: View?, event: MotionEvent?): Boolean {
    // Any touch restarts the 2000 ms timer; returning false lets the touch reach the view.
    panel.l.schedule(2000)
    return false
  }
}
