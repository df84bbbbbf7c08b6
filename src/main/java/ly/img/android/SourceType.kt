package ly.img.android

import android.net.Uri
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * The kind of media behind a uri (the sticker panel takes only images from the gallery).
 */
enum class SourceType {
  IMAGE, VIDEO, UNKNOWN;

  companion object {
    /** Reads the uri's format; a missing or unreadable uri is UNKNOWN rather than an error. */
    @JvmStatic
    fun detectTypeSafe(uri: Uri?): SourceType {
      if (uri == null) return UNKNOWN
      return try {
        when (ImageSource.create(uri).getImageFormat()) {
          null, ImageFileFormat.UNSUPPORTED -> UNKNOWN
          ImageFileFormat.VIDEO -> VIDEO
          else -> IMAGE
        }
      } catch (e: Exception) {
        UNKNOWN
      }
    }
  }
}
