/*
 * Forwards clicks on the flash toggle view to the camera preview activity's flash handler.
 */
package ly.img.android.pesdk.ui.activity

import android.view.View

internal class FlashToggleClickListener(private val activity: CameraPreviewActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {
        activity.onToggleFlashLight(view)
    }
}
