package ly.img.android.pesdk.utils

import android.net.Uri
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.ui.utils.PermissionUtils

/**
 * Passes the result of a permission request for an export on to [callback].
 *
 * @property fileName name of export file
 * @property outputDir output directory path
 * @property callback receives the resulting output [Uri], or null
 * @property format target export format
 *
 * @property activity activity used to resolve the output [Uri]
 */
class ExportResultHandler(val fileName: String?,
                          val outputDir: String?,
                          val callback: (resultUri: Uri?) -> Unit,
                          val format: ExportFormat,
                          val activity: ImgLyActivity) : PermissionUtils.PermissionCallback {


    /**
     * A grant is the path that asks ExportUriProvider for a Uri from format, file name and
     * directory, then hands it to the callback.
     */
    override fun onPermissionsGranted() {
        val uri = ExportUriProvider.getUri(activity, format, fileName, outputDir)
        callback(uri)
    }

    /**
     * A denial only reports null to the callback; no output Uri is resolved on this path.
     */
    override fun onPermissionsDenied() {
        callback(null)
    }


}
