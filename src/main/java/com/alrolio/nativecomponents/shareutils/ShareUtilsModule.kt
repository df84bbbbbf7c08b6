/*
 * shareImage resolves a React view tag to a ReactImageView on the UI thread. It prefers the bitmap
 * the view already holds and otherwise loads the view's source through DrawableLoader. Both paths
 * end in share, which writes a JPEG through TempFileWriter, starts an ACTION_SEND chooser and
 * resolves with the file's share URI. Failures along the way reject with the code SHARE_FAILED.
 */
package com.alrolio.nativecomponents.shareutils

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.views.image.ReactImageView

/**
 * Shares the image shown by a React image view: its bitmap (or, before it is drawn, the image
 * loaded from its source) is written to a temporary JPEG and offered through the FileProvider.
 */
class ShareUtilsModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName() = "ShareUtils"

  @ReactMethod
  fun shareImage(reactTag: Int, title: String?, promise: Promise) {
    // resolveView is used on the UI thread, so the whole lookup runs there. Exceptions thrown
    // inside the block are caught by the block's own try, not by the JS caller.
    UiThreadUtil.runOnUiThread {
      try {
        val uiManager = reactApplicationContext.getNativeModule(UIManagerModule::class.java)
          ?: throw IllegalStateException("No UIManager")
        val imageView = uiManager.resolveView(reactTag) as? ReactImageView
          ?: throw IllegalArgumentException("View $reactTag is no image")
        // A view that has already drawn its image gives its bitmap here, so nothing has to be
        // loaded.
        val bitmap = ImageViewUtils.extractBitmapFromView(imageView)
        if (bitmap != null) {
          share(bitmap, title, promise)
          return@runOnUiThread
        }
        val source = ImageViewUtils.extractImageSourceFromView(imageView)
          ?: throw IllegalArgumentException("View $reactTag has no image")
        // This is the asynchronous path. The surrounding try only covers starting the load. The
        // result arrives later on the main thread through the callbacks below, and they settle the
        // promise themselves.
        DrawableLoader(reactApplicationContext).load(source.uri, object : DrawableCallbackAdapter() {
          override fun onComplete(drawable: Drawable) {
            // Only a BitmapDrawable yields a bitmap that can be compressed. Any other drawable
            // rejects, with the source string in the message.
            val loaded = (drawable as? BitmapDrawable)?.bitmap
            if (loaded == null) {
              promise.reject("SHARE_FAILED", "Not a bitmap: ${source.source}")
            } else {
              share(loaded, title, promise)
            }
          }

          override fun onError(error: Throwable) {
            super.onError(error)
            promise.reject("SHARE_FAILED", error)
          }
        })
      } catch (e: Exception) {
        promise.reject("SHARE_FAILED", e)
      }
    }
  }

  private fun share(bitmap: Bitmap, title: String?, promise: Promise) {
    try {
      val file = TempFileWriter(reactApplicationContext)
      // Quality is 90 on the 0 to 100 scale. use closes the stream before the URI is put in the
      // intent.
      file.createWriteStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
      val intent = Intent(Intent.ACTION_SEND)
        .setType("image/jpeg")
        .putExtra(Intent.EXTRA_STREAM, file.getShareUri())
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
      // NEW_TASK is needed when there is no current activity and the chooser has to be started
      // from the application context.
      val chooser = Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      (currentActivity ?: reactApplicationContext).startActivity(chooser)
      // Resolves as soon as the chooser has been started. It does not mean the user completed a
      // share.
      promise.resolve(file.getShareUri().toString())
    } catch (e: Exception) {
      promise.reject("SHARE_FAILED", e)
    }
  }
}
