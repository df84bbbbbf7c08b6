/*
 * Requests a new layout of the given TrimSlider each time it runs.
 */
package ly.img.android.pesdk.ui.widgets

class TrimSliderLayoutRunnable(val trimSlider: TrimSlider) : Runnable {
  override fun run() {
    trimSlider.requestLayout()
  }
}
