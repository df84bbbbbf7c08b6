/*
 * Reacts to the filter panel toggle by animating the camera activity's filter panel open or
 * closed, telling the camera state, and updating exposure visibility. Opening measures the panel's
 * natural height, sets it to one pixel, makes it visible and grows it back with a bouncing
 * animation. Closing shrinks it from its current measured height. The open event goes out after
 * the animation starts, the close event before it.
 */
package ly.img.android.pesdk.ui.activity

import android.view.View
import android.view.animation.BounceInterpolator
import android.widget.CompoundButton
import ly.img.android.pesdk.ui.activity.widgets.buttons.ExpandToggleButton
import ly.img.android.pesdk.ui.widgets.CollapseAnimation
import ly.img.android.pesdk.ui.widgets.ExpandAnimation

class FilterPanelToggleListener(val activity: CameraPreviewActivity) : CompoundButton.OnCheckedChangeListener {
  override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
    // The cast throws if this listener is attached to any other kind of CompoundButton.
    val iv = buttonView as ExpandToggleButton

    if (isChecked) {
      val panel = activity.filterPanel
      if (panel != null) {
        // Layout constants are passed directly as measure specs.
        panel.measure(-1, -2)

        val targetHeight = panel.measuredHeight

        panel.height = 1
        panel.visibility = View.VISIBLE
        val animation = ExpandAnimation(panel, targetHeight)
        animation.interpolator = BounceInterpolator()
        animation.duration = 500
        panel.startAnimation(animation)
      }

      activity.cameraState.dispatchEvent("CameraState.FILTER_PANEL_OPEN", false)
    } else {
      activity.cameraState.dispatchEvent("CameraState.FILTER_PANEL_CLOSE", false)
      val panel = activity.filterPanel
      if (panel != null) {
        val initialHeight = panel.measuredHeight
        val animation = CollapseAnimation(panel, initialHeight)
        animation.interpolator = BounceInterpolator()
        animation.duration = 500
        panel.startAnimation(animation)
      }
    }

    val itemState = activity.filterSettings.filterValue
    // Exposure controls only show while the panel is open and the current filter has an
    // intensity.
    val showExposure = itemState.hasIntensity && isChecked
    activity.setExposureVisible(showExposure)
  }


}
