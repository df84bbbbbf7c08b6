package com.alrolio.nativecomponents.shareutils

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.facebook.react.views.image.ReactImageView
import com.facebook.react.views.imagehelper.ImageSource
import io.sentry.android.core.SentryLogcatAdapter
import java.lang.reflect.Field

object ImageViewUtils {
  private fun findBitmapInDrawableTree(drawable: Drawable): Bitmap? {
    // Layered drawables are searched child by child, returning the first bitmap found depth-first.
    if (drawable is com.facebook.drawee.drawable.ArrayDrawable) {
      val childrenCount = drawable.numberOfLayers
      for (i in 0 until childrenCount) {
        val childBitmap = drawable.getDrawable(i)?.let { findBitmapInDrawableTree(it) }
        if (childBitmap != null) {
          return childBitmap
        }
      }
      return null
    } else if (drawable is BitmapDrawable) {
      return drawable.bitmap
    } else if (drawable.current !== drawable) {
      return findBitmapInDrawableTree(drawable.current)
    }
    return null
  }

  /**
   * Locates a field in [clazz] (and its superclass chain) by [name],
   * or `null` if no field with that name exists.
   */
  private fun findField(clazz: Class<*>?, name: String): Field? {
    if (clazz == null) return null
    return try {
      clazz.getDeclaredField(name)
    } catch (_: NoSuchFieldException) {
      // Walks up the superclass chain, so inherited private fields are found too; null once past
      // the root.
      findField(clazz.superclass, name)
    }
  }

  fun extractBitmapFromView(imageView: ReactImageView): Bitmap? {
    // Returns null when the view has no drawable yet.
    return imageView.drawable?.let { datasource ->
      findBitmapInDrawableTree(datasource)
    }
  }

  /**
   * Reads the [ImageSource] off [imageView] through [readImageSource].
   */
  fun extractImageSourceFromView(imageView: ReactImageView): ImageSource? {
    return readImageSource(imageView)
  }

  /**
   * Reflectively reads an `imageSource` field off [view] or its superclasses.
   * A missing field or a failed read is logged and yields `null`.
   *
   * @param view the object to read `imageSource` from.
   * @return the `imageSource` when present and readable, otherwise `null`.
   */
  internal fun readImageSource(view: Any): ImageSource? {
    val field = findField(view.javaClass, "imageSource")
    if (field == null) {
      SentryLogcatAdapter.e("ImageViewUtils", "${view.javaClass.name} declares no 'imageSource' field - React Native renamed it, or R8 stripped its name")
      return null
    }
    return try {
      // The field is private, so access must be enabled before reading.
      field.isAccessible = true
      // A value of another type yields null rather than throwing.
      field.get(view) as? ImageSource
    } catch (e: Exception) {
      SentryLogcatAdapter.e("ImageViewUtils", "Failed to read 'imageSource' from ${view.javaClass.name}", e)
      null
    }
  }
}
