/*
 * Groups three callbacks with static helpers. The callbacks are an ID3 frame-id filter, a consumer
 * that calls c0 on what it receives, and a listener invoke that only casts. The helpers append
 * strings to a caller's StringBuilder or fetch state from a handler.
 */
package androidx.media3.exoplayer.analytics

import androidx.media3.session.U2
import com.stripe.wirecrpc.wrapWith
import kotlin.jvm.internal.Intrinsics
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateObservable

class P : androidx.media3.common.util.r.a<Any?>, androidx.media3.extractor.metadata.id3.g.a,
   androidx.media3.common.util.k<Any?> {

   // Accepts COMM and MLLT frames; version 2 ids only have three letters
   override fun a(majorVersion: Int, id0: Int, id1: Int, id2: Int, id3: Int): Boolean {
      // Example: version 2 with ids 67, 79 and 77 matches whatever id3 holds, while version 3 also
      // needs id3 to be 77.
      return id0 == 67 && id1 == 79 && id2 == 77 && (id3 == 77 || majorVersion == 2) ||
         id0 == 77 && id1 == 76 && id2 == 76 && (id3 == 84 || majorVersion == 2)
   }

   override fun accept(o: Any?) {
      (o as U2).c0()
   }

   override fun invoke(o: Any?) {
      (o as b).javaClass
   }

   companion object {
      @JvmStatic
      fun b(value: String, wrapper: String, suffix: String, builder: StringBuilder): String {
         builder.append(value.wrapWith(wrapper))
         builder.append(suffix)
         // Returns everything in the builder, including text appended before this call.
         return builder.toString()
      }

      @JvmStatic
      fun c(type: Class<out StateObservable>, handler: StateHandler, message: String): StateObservable {
         val observable = handler.get(type.kotlin)
         // A null state throws with the given message instead of being returned.
         Intrinsics.checkNotNullExpressionValue(observable, message)
         return observable
      }

      @JvmStatic
      fun d(builder: StringBuilder, first: String, second: String, third: String, fourth: String) {
         builder.append(first)
         builder.append(second)
         builder.append(third)
         builder.append(fourth)
      }
   }
}
