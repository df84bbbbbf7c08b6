/*
 * Runs one of five unrelated deferred tasks through a single Runnable, with a choosing the branch
 * and b cast to the receiver that branch expects. Any a outside 0–3 treats b as a no-argument
 * function and invokes it. A b of the wrong type for the chosen a fails at run time with
 * ClassCastException.
 */
package androidx.camera.core.processing

import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.video.internal.encoder.EncoderImpl
import com.google.android.material.sidesheet.SideSheetBehavior

class A(
    @JvmField val b: Any?,
    // Selects which task run() performs on b.
    @JvmField val a: Int,
) : Runnable {

  override fun run() {
    when (a) {
      0 -> {
        val receiver = b as DeferrableSurface
        receiver.b()
      }
      1 -> {
        val outerRef = b as EncoderImpl
        outerRef.h.execute(androidx.camera.video.internal.encoder.o(outerRef, 0))
      }
      2 -> {
        val state = b as androidx.media3.exoplayer.audio.B
        // Acts only once k0 has reached 300000: it then sets d1 on the outer object and resets k0
        // to zero, so the threshold must be reached again before the next trigger.
        if (state.k0 >= 300_000L) {
          val outer = state.s_2.`this$0`
          outer.d1 = true
          state.k0 = 0L
        }
      }
      3 -> {
        val task = b as SideSheetBehavior.c
        task.b = false
        val behavior = task.`this$0`
        val dragHelper = behavior.i
        // When the drag helper exists and its g() returns true, the task calls a() again with its
        // stored value; otherwise the state is applied directly, but only if behavior.h is 2.
        if (dragHelper != null && dragHelper.g()) {
          task.a(task.a)
        } else if (behavior.h == 2) {
          behavior.setStateInternal(task.a)
        }
      }
      else -> {
        val function = b as Function0<*>
        function.invoke()
      }
    }
  }
}
