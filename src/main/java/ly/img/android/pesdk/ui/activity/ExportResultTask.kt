/*
 * Builds an EditorSDKResult marking the export as done, holding the product, a dump of the
 * activity's current settings, the source image and the output location. It then hands the result
 * over as RESULT_OK and finishes the activity on the UI thread.
 */
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.net.Uri
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.model.EditorSDKResult
import ly.img.android.pesdk.utils.ThreadUtils

class ExportResultTask(val activity: CameraPreviewActivity, val imageUri: Uri, val outputUri: Uri) : ThreadUtils.DelayedTask("OnResultSaving", 0) {
  override fun run() {
    // Create a result object.
    val builder = EditorSDKResult.Builder(EditorSDKResult.Status.EXPORT_DONE)
    builder.setProduct(IMGLYProduct.PESDK)
    val settingsList = activity.getStateHandler().createSettingsListDump()
    builder.setSettingsList(settingsList)
    builder.setSource(imageUri)
    builder.setResultUri(outputUri)
    // Hand the result over on the ui thread.
    activity.runOnUiThread {
      activity.setResult(Activity.RESULT_OK, builder.intent)
      activity.finish()
    }
  }
}
