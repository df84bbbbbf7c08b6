/*
 * Forwards clicks on its view to the camera preview activity's onTakePicture handler.
 */
package ly.img.android.pesdk.ui.activity

import android.view.View

internal class TakePictureClickListener(private val activity: CameraPreviewActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {
        activity.onTakePicture(view)
    }
}
