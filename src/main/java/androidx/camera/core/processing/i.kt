/*
 * Bundles five deferred single-receiver tasks behind one Runnable, with a choosing the branch and
 * b cast to that branch's receiver. The tasks close a resource, invoke a static helper, clear a
 * file-backed breadcrumb queue, reset two flags on a texture view before calling its c(), or hand
 * a grid view to its manager.
 */
package androidx.camera.core.processing

import androidx.camera.core.t0
import com.appsflyer.internal.AFd1wSDK
import io.sentry.SentryLevel
import java.io.IOException
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUITextureView
import wix.com.mediamanager.embeddedMediaPicker.SafMediaGridView
import wix.com.mediamanager.embeddedMediaPicker.SafMediaGridViewManager

class i(
    @JvmField val b: Any?,
    // Selects which task run() performs on b.
    @JvmField val a: Int,
) : Runnable {

  override fun run() {
    when (a) {
      0 -> {
        val resource = b as t0
        resource.close()
      }
      1 -> {
        val instance = b as AFd1wSDK
        AFd1wSDK.a(instance)
      }
      2 -> {
        val receiver = b as io.sentry.cache.g
        try {
          // A failed clear is logged at ERROR and swallowed, so the queue may keep its
          // breadcrumbs.
          receiver.b_3.a().clear()
        } catch (exception: IOException) {
          receiver.a.getLogger().a(SentryLevel.ERROR, "Failed to clear breadcrumbs from file queue", exception)
        }
      }
      3 -> {
        val view = b as ImgLyUITextureView
        // Both flags are cleared before c() runs, so c() sees them as false.
        view.j.set(false)
        view.k.set(false)
        view.c()
      }
      else -> {
        val gridView = b as SafMediaGridView
        SafMediaGridViewManager.b(gridView)
      }
    }
  }
}
