/*
 * Seeks the TrimSlider to the position fixed at construction when run.
 */
package ly.img.android.pesdk.ui.widgets

class TrimSliderSeekRunnable(val trimSlider: TrimSlider, val position: Long) : Runnable {
  override fun run() {
    trimSlider.seekTo(position)
  }
}
