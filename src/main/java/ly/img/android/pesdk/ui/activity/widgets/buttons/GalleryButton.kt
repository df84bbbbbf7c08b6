package ly.img.android.pesdk.ui.activity.widgets.buttons

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import android.Manifest
import android.os.Build
import ly.img.android.pesdk.ui.utils.PermissionUtils
import ly.img.android.pesdk.utils.ThreadUtils

class GalleryButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageButton(context, attrs, 0), PermissionUtils.PermissionCallback {

  companion object {

    val INITIAL_VALUE = 0

    /** What the app needs to read the gallery. */
    val galleryPermissions: Array<String>
      get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
      } else {
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
      }
  }

  /**
   * This loads the newest gallery image into the button as its thumbnail.
   */
  val loadLastImage: ThreadUtils.WorkerThreadTask

  init {

    // The newest gallery image is loaded once the button is laid out, if the app may read the gallery.
    post {
      if (PermissionUtils.hasPermissions(context, galleryPermissions)) {
        loadLastImage.invoke()
      }
    }
    // The task name gets a suffix from identityHashCode of null.
    this.loadLastImage = LastImageLoader("LoadLastImage" + System.identityHashCode(null), this)
  }

  override fun onPermissionsGranted() {
  }

  override fun onPermissionsDenied() {
    // Without access the button shows no thumbnail.
    post { setImageDrawable(null) }
  }


}
