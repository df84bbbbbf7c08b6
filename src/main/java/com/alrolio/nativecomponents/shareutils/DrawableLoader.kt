/*
 * Each load call starts a new plain thread that opens the URI, decodes it with BitmapFactory and
 * wraps the bitmap in a BitmapDrawable. It then posts exactly one of onComplete or onError through
 * a handler on the main looper. There is no pooling or cancellation, so every call costs one
 * thread.
 */
package com.alrolio.nativecomponents.shareutils

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.io.InputStream
import java.net.URL

/**
 * Loads an image (content:, file: or http(s): URI) off the main thread and hands the drawable
 * back on the main thread.
 */
class DrawableLoader(private val context: Context) {
  interface Callback {
    fun onComplete(drawable: Drawable)
    fun onError(error: Throwable)
  }

  private val mainHandler = Handler(Looper.getMainLooper())

  fun load(uri: Uri, callback: Callback) {
    Thread {
      try {
        // decodeStream returns null for data it cannot decode. That null becomes an
        // IllegalArgumentException so the caller sees onError, and use closes the stream in both
        // cases.
        val bitmap = open(uri).use { BitmapFactory.decodeStream(it) }
          ?: throw IllegalArgumentException("Not an image: $uri")
        val drawable = BitmapDrawable(context.resources, bitmap)
        mainHandler.post { callback.onComplete(drawable) }
      } catch (e: Exception) {
        mainHandler.post { callback.onError(e) }
      }
    }.start()
  }

  private fun open(uri: Uri): InputStream {
    // Only http and https go through URL.openStream. Every other scheme, including file and
    // content, goes to the ContentResolver, and its null result is turned into an exception.
    return when (uri.scheme) {
      "http", "https" -> URL(uri.toString()).openStream()
      else -> context.contentResolver.openInputStream(uri) ?: throw IllegalArgumentException("Cannot open $uri")
    }
  }
}
