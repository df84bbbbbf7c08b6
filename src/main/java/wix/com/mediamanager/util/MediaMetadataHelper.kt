/*
 * Builds a React Native map that describes a media content URI. It first queries the content
 * resolver for name, size, id and album. It then derives the category fields from the MIME type.
 * Last, it reads dimensions, duration and a thumbnail depending on whether the URI is an image,
 * video or audio. Video thumbnails are written as JPEG files, and their paths are kept in a shared
 * set that cleanupThumbnails later deletes and empties. Errors in the extraction stage are logged
 * and swallowed, so callers still get a partial map.
 */
package wix.com.mediamanager.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.fullstory.FS

import io.sentry.android.core.SentryLogcatAdapter
import io.sentry.instrumentation.file.SentryFileOutputStream

import java.io.File
import java.io.FileOutputStream

/**
 * Declared as an object, so thumbnailFiles is one set shared by every caller for the life of the
 * process.
 */
object MediaMetadataHelper {
    // Track thumbnails created by this module for cleanup
    private val thumbnailFiles = mutableSetOf<String>()

  /**
   * Cleans up temporary thumbnail files created by this module.
   */
  fun cleanupThumbnails() {
      // An explicit iterator is used so each entry can be removed while looping, which a for-each
      // over the set would not allow.
      val iterator = thumbnailFiles.iterator()
      while (iterator.hasNext()) {
          val path = iterator.next()
          try {
              val file = File(path)
              if (file.exists()) {
                  // File.delete reports failure by returning false rather than throwing, so a
                  // failed delete logs nothing.
                  val deleted = file.delete()
                  if (deleted) {
                      FS.log_d("MediaFileUtil", "Deleted thumbnail: $path")
                  }
              }
          } catch (e: Exception) {
              SentryLogcatAdapter.e("MediaFileUtil", "Error deleting thumbnail $path", e)
          } finally {
              // Removal happens in finally, so a path is dropped whether it was deleted, missing
              // or threw; a failed delete is never retried.
              iterator.remove()
          }
      }
  }


  /**
   * Extracts metadata from a media URI
   * @param reactApplicationContext The React application context
   * @param uri The media URI to extract metadata from
   * @return A WritableMap containing the extracted metadata
   */
  fun extractMetadata(reactApplicationContext: ReactApplicationContext, uri: Uri): WritableMap {
      // Keys are added only when a value is found, so the JavaScript side must treat every key
      // except uri, id, type and mediaType as optional.
      val metadata = Arguments.createMap()
      val contentResolver = reactApplicationContext.contentResolver

      // Add URI as an identifier
      metadata.putString("uri", uri.toString())

      // Try to query for metadata from MediaStore
      try {
          // A null projection requests every column the provider offers, so the index lookups
          // below must cope with absent columns.
          val cursor = contentResolver.query(uri, null, null, null, null)

          // A null cursor skips to the run branch; use closes a non-null cursor even if a read
          // throws.
          cursor?.use { c ->
              val nameIndex = c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
              // getColumnIndex returns -1 when the provider lacks the column, and each -1 skips
              // that key.
              val sizeIndex = c.getColumnIndex(MediaStore.MediaColumns.SIZE)
              val idIndex = c.getColumnIndex(MediaStore.MediaColumns._ID)
              val bucketIndex = c.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID)

              // Only the first row is read, since one URI is expected to match one record.
              if (c.moveToFirst()) {
                  if (nameIndex != -1) {
                      metadata.putString("name", c.getString(nameIndex))
                  }

                  if (sizeIndex != -1) {
                      // WritableMap has no long putter, so the byte count goes through Double; a
                      // 3,000,000,000-byte file would overflow putInt.
                      metadata.putDouble("size", c.getLong(sizeIndex).toDouble())
                  }

                  // Use _id if available; otherwise fall back to URI string
                  if (idIndex != -1) {
                      metadata.putString("id", c.getLong(idIndex).toString())
                  } else {
                      metadata.putString("id", uri.toString())
                  }

                  if (bucketIndex != -1) {
                      val bucketId = c.getString(bucketIndex)
                      // A null or empty BUCKET_ID leaves albumId out rather than sending an empty
                      // string.
                      if (!bucketId.isNullOrEmpty()) {
                          metadata.putString("albumId", bucketId)
                      }
                  }
              } else {
                  // An empty cursor still yields an id, using the URI string as for a null cursor.
                  metadata.putString("id", uri.toString())
              }
          } ?: run {
              // If cursor is null, fall back to using URI as the ID
              metadata.putString("id", uri.toString())
          }

      } catch (e: SecurityException) {
          // If we don't have permission to query, fall back to URI as the ID
          SentryLogcatAdapter.w("MediaFileUtil", "No permission to query metadata for URI $uri: ${e.message}")
          // Only SecurityException is caught here; any other exception from query propagates out
          // of this method.
          metadata.putString("id", uri.toString())
      }

      // getType may return null, and then mimeType and mediaSubType are omitted and type resolves
      // to document.
      val mimeType = contentResolver.getType(uri)

      // Derive generic type + subtype
      var type: String? = null
      var subtype: String? = null
      if (mimeType != null) {
          // For example, "image/gif" gives type image and subtype gif, while a value without a
          // slash leaves subtype null.
          val parts = mimeType.split("/")
          type = parts.getOrNull(0)
          subtype = parts.getOrNull(1)
      }

      if (mimeType != null) {
          if (!subtype.isNullOrEmpty()) {
              metadata.putString("mediaSubType", subtype);
          }
          metadata.putString("mimeType", mimeType);
      }

      // Normalize media categories while preserving MIME type values
      // Mapping rules:
      // - image subtypes containing gif -> animation
      // - other images -> image
      // - video/* -> video
      // - audio/*, music/* -> music
      // - everything else -> document
      val normalizedType: String = when {
          // The contains check also matches subtypes that only include gif, for example a
          // hypothetical "x-gif".
          type == "image" && (subtype == "gif" || subtype?.contains("gif") == true) -> "animation"
          type == "image" -> "image"
          type == "video" -> "video"
          type == "audio" || type == "music" -> "music"
          else -> "document"
      }
      metadata.putString("type", normalizedType)

      // Set a simplified semantic mediaType
      val mediaType = when (normalizedType) {
          "image" -> "picture"
          "music" -> "music"
          "video" -> "video"
          "animation" -> "picture"
          else -> "document"
      }
      // Animations collapse into picture here, so "image/gif" yields type animation but mediaType
      // picture.
      metadata.putString("mediaType", mediaType)

      // Extract additional metadata for images, videos and audio
      try {
          when {
               mimeType?.startsWith("image") == true -> {
                  // For images, try to get dimensions
                  val stream = contentResolver.openInputStream(uri)
                  stream?.use { inputStream ->
                      val options = BitmapFactory.Options()
                      // Bounds-only decoding reads the header without allocating pixels. It
                      // returns null but fills outWidth and outHeight, which stay non-positive
                      // when decoding fails, hence the check below.
                      options.inJustDecodeBounds = true
                      BitmapFactory.decodeStream(inputStream, null, options)

                      if (options.outWidth > 0 && options.outHeight > 0) {
                          metadata.putInt("width", options.outWidth)
                          metadata.putInt("height", options.outHeight)
                      }
                  }
                  // The image itself serves as its thumbnail
                  metadata.putString("thumbnailUri", uri.toString())
              }
              mimeType?.startsWith("video") == true -> {
                  // Create a retriever for the video
                  val retriever = MediaMetadataRetriever()
                  try {
                      // setDataSource throws for unreadable sources; the catch below logs it, and
                      // finally still releases the retriever.
                      retriever.setDataSource(reactApplicationContext, uri)

                      // Extract dimensions
                      val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                          ?.toIntOrNull()
                      val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                          ?.toIntOrNull()

                      // Extract duration (in milliseconds)
                      val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                          ?.toLongOrNull()

                      if (width != null) metadata.putInt("width", width)
                      if (height != null) metadata.putInt("height", height)
                      // Duration is converted from milliseconds to seconds, so 12345 becomes
                      // 12.345.
                      if (durationMs != null) metadata.putDouble("duration", durationMs / 1000.0)

                      // Extract thumbnail if available
                      val bitmap = try {
                          // The first frame at time 0 is tried, and if it is null the no-argument
                          // overload is tried instead; exceptions here only drop the thumbnail.
                          retriever.getFrameAtTime(0L) ?: retriever.getFrameAtTime()
                      } catch (e: Exception) {
                          SentryLogcatAdapter.e("ImagePickerModule", "Error getting video frame: ${e.message}")
                          null
                      }
                      if (bitmap != null) {
                          try {
                              val thumbnailFile = reactApplicationContext.createTempMediaFile(false)

                              // The stream is wrapped for Sentry file I/O instrumentation. Here
                              // use closes it after writing the frame as a JPEG at quality 80.
                              SentryFileOutputStream.Factory.create(FileOutputStream(thumbnailFile), thumbnailFile).use { out ->
                                  bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
                              }

                              // Track the thumbnail for cleanup
                              thumbnailFiles.add(thumbnailFile.absolutePath)
                              // The path is recorded only after the write succeeds, and the file
                              // remains on disk until cleanupThumbnails runs.
                              metadata.putString("thumbnailUri", Uri.fromFile(thumbnailFile).toString())
                          } catch (e: Exception) {
                            SentryLogcatAdapter.e("ImagePickerModule", "Error creating video thumbnail: ${e.message}")
                        }
                    }
                } catch (e: Exception) {
                    SentryLogcatAdapter.e("ImagePickerModule", "Error extracting video metadata: ${e.message}")
                } finally {
                    try {
                        // Release runs in finally so the retriever's resources are freed on
                        // success and failure alike, and a failing release is logged instead of
                        // masking the result.
                        retriever.release()
                    } catch (e: Exception) {
                        SentryLogcatAdapter.e("ImagePickerModule", "Error releasing MediaMetadataRetriever: ${e.message}")
                    }
                }
             }
             mimeType?.startsWith("audio") == true -> {
                 // Extract duration for audio files
                 val retriever = MediaMetadataRetriever()
                 try {
                     // Audio goes through the same retriever steps as video, but only duration is
                     // read.
                     retriever.setDataSource(reactApplicationContext, uri)
                     val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                         ?.toLongOrNull()
                     if (durationMs != null) {
                         metadata.putDouble("duration", durationMs / 1000.0)
                     }
                 } catch (e: Exception) {
                     SentryLogcatAdapter.e("ImagePickerModule", "Error extracting audio metadata: ${e.message}")
                 } finally {
                     try {
                         // Release errors for audio are ignored silently, unlike the video branch,
                         // which logs them.
                         retriever.release()
                     } catch (_: Exception) {
                     }
                 }
             }
          }
      } catch (e: Exception) {
          // Log but don't fail if metadata extraction fails
          SentryLogcatAdapter.e("ImagePickerModule", "Error extracting media metadata for URI $uri: ${e.message}")
      }

      // The map is returned even when later stages failed, holding whatever keys were set before
      // the failure.
      return metadata
  }

}
