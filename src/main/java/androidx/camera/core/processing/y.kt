/*
 * Runs one of four deferred tasks chosen by a_5 on the receiver cast from b. The tasks call j() on
 * impl.r if it is set and c() on impl.p when impl.q_2 is null, invoke a static helper on a device
 * controller, make a view visible, or refresh a flash-mode label from the camera's current mode.
 */
package androidx.camera.core.processing

import android.view.View
import android.widget.TextView
import com.stripe.bbpos.bbdevice.BBDeviceController
import com.alrolio.android.R
import ly.img.android.acs.Camera
import ly.img.android.acs.constants.FlashMode
import ly.img.android.pesdk.ui.activity.CameraPreviewActivity

class y(
    @JvmField val b: Any?,
    // Selects which task run() performs on b.
    @JvmField val a_5: Int,
) : Runnable {

  override fun run() {
    when (a_5) {
      0 -> {
        val impl = b as B.a
        val processingForwarder = impl.r
        if (processingForwarder != null) {
          processingForwarder.j()
        }
        // p.c() runs only while q_2 is null, and only after the optional r.j() call above.
        if (impl.q_2 == null) {
          val processorNode = impl.p
          processorNode.c()
        }
      }
      1 -> {
        val controller = b as BBDeviceController
        BBDeviceController.K0(controller)
      }
      2 -> {
        val anchor = b as View
        // 0 is View.VISIBLE.
        anchor.setVisibility(0)
      }
      else -> {
        val activity = b as CameraPreviewActivity
        val label: TextView? = activity.e
        // Nothing happens when the activity has no label.
        if (label != null) {
          val camera: Camera = activity.n
          val mode: FlashMode
          // Reads the flash mode under the camera's monitor. Any mode other than AUTO or ON,
          // including OFF, shows the flashOff string.
          synchronized(camera) {
            mode = camera.l
          }
          val string = when (mode) {
            FlashMode.AUTO -> activity.resources.getString(R.string.pesdk_camera_button_flashAuto)
            FlashMode.ON -> activity.resources.getString(R.string.pesdk_camera_button_flashOn)
            FlashMode.OFF -> activity.resources.getString(R.string.pesdk_camera_button_flashOff)
            else -> activity.resources.getString(R.string.pesdk_camera_button_flashOff)
          }
          label.setText(string)
        }
      }
    }
  }
}
