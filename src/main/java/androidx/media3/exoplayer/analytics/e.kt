/*
 * Pairs a feature callback that runs A.a() only when the feature is enabled with a helper. The
 * helper fetches a system service and fails fast if the context or the service is null.
 */
package androidx.media3.exoplayer.analytics

import android.content.Context
import com.facebook.internal.FeatureManager
import kotlin.jvm.internal.Intrinsics

class e : androidx.media3.common.util.r.a<Any?>, FeatureManager.a {
   override fun e(enabled: Boolean) {
      if (enabled) {
         com.facebook.appevents.gps.pa.A.a()
      }
   }

   override fun invoke(o: Any?) {
      (o as b).javaClass
   }

   companion object {
      @JvmStatic
      fun a(context: Context?, parameterName: String, serviceName: String, message: String): Any {
         // A null context throws here with parameterName, so the !! below never sees null.
         Intrinsics.checkNotNullParameter(context, parameterName)
         val systemService = context!!.getSystemService(serviceName)
         // A missing service throws with the given message rather than returning null.
         Intrinsics.checkNotNull(systemService, message)
         return systemService
      }
   }
}
