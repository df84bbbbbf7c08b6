/*
 * Opens the system image picker when the gallery button is clicked and reports the open gallery to
 * the camera state; if no app handles the pick intent, a long toast informs the user instead.
 */
package ly.img.android.pesdk.ui.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import com.alrolio.android.R
import ly.img.android.SdkUtils
import ly.img.android.pesdk.ui.activity.widgets.buttons.GalleryButton

internal class GalleryClickListener(private val activity: CameraPreviewActivity) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // The cast throws ClassCastException if this listener is attached to any view that is not
        // a GalleryButton.
        val galleryButton = v as GalleryButton
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        // Repeats the image type restriction for pickers that read EXTRA_MIME_TYPES rather than
        // the data type.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*"))
        try {
            activity.startActivityForResult(intent, 1)
            // Dispatched only after startActivityForResult returns, so a missing picker skips this
            // event and lands in the catch below.
            activity.cameraState.dispatchEvent("CameraState.PHOTO_ROLL_OPEN", false)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                SdkUtils.getContext(),
                R.string.pesdk_issue_gallery_not_found,
                Toast.LENGTH_LONG
            ).show()
        }

    }
}
