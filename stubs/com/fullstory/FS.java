// Stand-in for FullStory's instrumentation class com.fullstory.FS (its build plugin rewrites log, bitmap, typeface and HTTP calls to go through it); here each call does the plain Android work.
package com.fullstory;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;

public final class FS {
  private FS() {
  }

  public static int log_v(String tag, String msg) {
    return Log.v(tag, msg);
  }

  public static int log_d(String tag, String msg) {
    return Log.d(tag, msg);
  }

  public static int log_i(String tag, String msg) {
    return Log.i(tag, msg);
  }

  public static int log_e(String tag, String msg) {
    return Log.e(tag, msg);
  }

  public static void bitmap_recycle(Bitmap bitmap) {
    bitmap.recycle();
  }

  public static Typeface typefaceCreateFromAsset(AssetManager assets, String path) {
    return Typeface.createFromAsset(assets, path);
  }

  public static java.net.URLConnection urlconnection_wrapInstance(java.net.URLConnection connection) {
    return connection;
  }

  /**
   * Adds no interceptor, whereas FullStory's version registers its network-capture interceptor on
   * the builder.
   */
  public static void okhttp_addInterceptors(okhttp3.OkHttpClient.Builder builder) {
  }

  public static int log_i(String tag, String msg, Throwable tr) {
    return Log.i(tag, msg, tr);
  }
}
