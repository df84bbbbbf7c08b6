/*
 * Adapts one wrapped value to three callbacks, each casting it to the type it needs. A session
 * command is routed through M2.w0, a Sentry scope's name is written into a shared reference, and a
 * listener event receives a field of the value.
 */
package androidx.media3.exoplayer

import androidx.media3.session.C2
import androidx.media3.session.M2
import androidx.media3.session.X0
import androidx.media3.session.j1
import androidx.media3.session.t1
import io.sentry.android.replay.ReplayIntegration
import io.sentry.f1
import kotlin.jvm.internal.Ref
import kotlin.text.StringsKt

class K(@JvmField val a: Any?) : androidx.media3.common.util.r.a<Any?>, M2.e<Any?, t1>, f1 {

   override fun c(session: t1, controller: j1.d, sequence: Int): Any? {
      val impl = session as X0
      val task = C2(controller, sequence)
      return M2.w0(impl, controller, sequence, a as M2.e<*, *>, task)
   }

   override fun d(scope: io.sentry.P) {
      // Touches the class so that it is initialised
      ReplayIntegration.q
      // The result is written into the reference rather than returned, since d returns nothing.
      val state = a as Ref.ObjectRef<String?>
      val name = scope.t()
      // A null name stores null, overwriting any earlier value.
      state.element = if (name != null) StringsKt.i0(name, '.') else null
   }

   override fun invoke(o: Any?) {
      (o as androidx.media3.common.F.c).I((a as t0).n)
   }
}
