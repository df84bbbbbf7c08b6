/*
 * Runs on a worker thread to show the newest gallery image as a thumbnail on a GalleryButton. It
 * reads the button width on the main thread and queries the media store for images, newest first.
 * It picks the first path that contains DCIM and exists on disk, and decodes it at that width. The
 * bitmap and its EXIF rotation are then applied to the button back on the main thread.
 */
package ly.img.android.pesdk.ui.activity.widgets.buttons

import android.database.Cursor
import android.graphics.Bitmap
import android.provider.MediaStore
import ly.img.android.SdkUtils
import ly.img.android.pesdk.utils.BitmapConstants
import ly.img.android.pesdk.utils.ExifUtils
import ly.img.android.pesdk.utils.ThreadUtils
import java.io.File

class LastImageLoader(name: String, val galleryButton: GalleryButton) : ThreadUtils.WorkerThreadTask(name) {


  override fun run() {
    // The view width is read on the main thread.
    val galleryButtonWidth = ThreadUtils.runOnMainThreadAndWait({ galleryButton.measuredWidth }) as Int

    var rotation = GalleryButton.INITIAL_VALUE
    var thumbnailBitmap: Bitmap? = null

    val projection = arrayOf(MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN)
    val order = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC"
    SdkUtils.getContext().contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, order)?.use { fullyImageCursor: Cursor ->

      if (fullyImageCursor.count > 0) {
        fullyImageCursor.moveToFirst()

        do {
          // Column 1 is DATA in the projection.
          val imgPath = fullyImageCursor.getString(1)
          // Rotation is read for every row visited, so if no row qualifies it keeps the last row's
          // value while the bitmap stays null.
          rotation = ExifUtils.getImageRotation(imgPath)

          if (imgPath.contains("DCIM") && File(imgPath).exists()) {
            thumbnailBitmap = BitmapConstants.decodeThumbnail(galleryButtonWidth, imgPath)
            break
          }
        } while (fullyImageCursor.moveToNext())
      }
    }
    val finalThumbnailBitmap = thumbnailBitmap
    val finalRotation = rotation
    ThreadUtils.runOnMainThreadAndWait {
      galleryButton.setImageBitmap(finalThumbnailBitmap)
      galleryButton.rotation = finalRotation.toFloat()
    }

  }
}
