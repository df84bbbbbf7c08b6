/*
 * Forwards clicks on the camera switch view to the camera preview activity's onSwitchCamera
 * handler.
 */
package ly.img.android.pesdk.ui.activity

import android.view.View

internal class SwitchCameraClickListener(private val activity: CameraPreviewActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {
        activity.onSwitchCamera(view)
    }
}
