/*
 * Adapts one wrapped value to four callbacks, each casting it to the type it needs. It is returned
 * for any media item, handed with a Volley error to the asset loader, given a copy of the scope's
 * f() list, or passed to a listener.
 */
package androidx.media3.exoplayer

import app.rive.runtime.kotlin.core.CDNAssetLoader
import com.android.volley.VolleyError
import com.brentvatne.exoplayer.ReactExoplayerView
import io.sentry.f1
import kotlin.jvm.internal.Ref

class T(@JvmField val a: Any?) : androidx.media3.common.util.r.a<Any?>, com.android.volley.j.a,
   androidx.media3.exoplayer.drm.g, f1 {

   override fun a(mediaItem: androidx.media3.common.w): androidx.media3.exoplayer.drm.f {
      // Touches the class so that it is initialised
      ReactExoplayerView.M0
      return a as androidx.media3.exoplayer.drm.f
   }

   override fun b(error: VolleyError) {
      CDNAssetLoader.a(a as CDNAssetLoader, error)
   }

   override fun d(scope: io.sentry.P) {
      val crumbs = a as Ref.ObjectRef<Any?>
      // The ArrayList constructor copies the list, so later changes to the scope leave the stored
      // copy as it was.
      crumbs.element = ArrayList(scope.f())
   }

   override fun invoke(o: Any?) {
      (o as androidx.media3.common.F.c).o0(a as androidx.media3.common.B)
   }
}
