/*
 * No-op DrawableLoader.Callback that ignores success and prints error stack traces; subclasses
 * override only what they need.
 */
package com.alrolio.nativecomponents.shareutils

import android.graphics.drawable.Drawable

open class DrawableCallbackAdapter : DrawableLoader.Callback {
  override fun onComplete(drawable: Drawable) {}
  override fun onError(error: Throwable) {
    error.printStackTrace()
  }
}
