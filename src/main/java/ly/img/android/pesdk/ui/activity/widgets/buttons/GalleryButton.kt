package ly.img.android.pesdk.ui.activity.widgets.buttons

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import androidx.camera.core.processing.concurrent.e
import androidx.credentials.playservices.controllers.CreatePassword
import ly.img.android.pesdk.ui.utils.PermissionUtils
import ly.img.android.pesdk.utils.ThreadUtils

class GalleryButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageButton(context, attrs, 0), PermissionUtils.PermissionCallback {

  companion object {

    val INITIAL_VALUE = 0
  }

  /**
   * This loads the newest gallery image into the button as its thumbnail.
   */
  val loadLastImage: ThreadUtils.WorkerThreadTask

  init {

    post(e(this, 2))
    // The task name gets a suffix from identityHashCode of null.
    this.loadLastImage = LastImageLoader("LoadLastImage" + System.identityHashCode(null), this)
  }

  override fun onPermissionsGranted() {
  }

  override fun onPermissionsDenied() {
    post(CreatePassword.a(this, 4))
  }


}
