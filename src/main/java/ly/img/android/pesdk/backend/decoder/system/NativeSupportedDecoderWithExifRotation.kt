package ly.img.android.pesdk.backend.decoder.system

import android.content.res.Resources
import android.media.ExifInterface
import android.net.Uri

import androidx.annotation.Keep

import java.io.FileNotFoundException
import java.io.IOException

/**
 * This Decoder uses Android's [BitmapFactory] to decode the
 * Image. So it supports all system supported image formats. But it will rotate its Bitmaps
 * by found Exif Rotation Data.
 * @see NativeSupportedDecoder
 */
@Keep
open class NativeSupportedDecoderWithExifRotation : NativeSupportedDecoder {
  /**
   * -1 marks the rotation as not yet read; any read, even a failed one, stores 0, 90, 180 or 270.
   */
  private var exifRotation: Int = -1

  override val rotation: Int get() {
    var exifRotationCopy = exifRotation
    if (exifRotationCopy != -1) return exifRotationCopy

    exifRotationCopy = 0
    try {
      val stream = inputStream
      exifRotationCopy = try {
        val orientation = ExifInterface(stream)
            .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
        when (orientation) {
          // Transpose and transverse also mirror; only their rotation part is kept and the
          // mirroring is ignored.
          ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSPOSE -> 90
          ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180
          ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSVERSE -> 270
          else -> 0
        }
      } catch (e: Exception) {
        // Unparseable EXIF data counts as no rotation.
        0
      }
      try {
        stream.close()
      } catch (e: IOException) {
        e.printStackTrace()
      }
    } catch (fnf: FileNotFoundException) {
      // Without a readable source there is no rotation
    }


    exifRotation = exifRotationCopy
    return exifRotationCopy
  }

  override fun fixExifRotation() {
    // Makes decodeAsBitmap rotate every decoded bitmap by the EXIF angle.
    rotationFix = rotation
  }

  @Keep
  constructor(resources: Resources, resourceId: Int) : super(resources, resourceId)

  @Keep
  constructor(resources: Resources, uri: Uri) : super(resources, uri)
}
