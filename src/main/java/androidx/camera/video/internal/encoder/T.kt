/*
 * Runs one of four actions selected by [a], casting [b] and [c] to the types each branch needs.
 * Values 0 to 2 are explicit, and any other value goes to the SentryFrameMetricsCollector branch.
 */
package androidx.camera.video.internal.encoder

import android.view.Surface
import androidx.camera.video.o0
import com.stripe.stripeterminal.io.sentry.ILogger
import com.stripe.stripeterminal.io.sentry.android.core.internal.util.SentryFrameMetricsCollector

/** Runs the task selected by [a] using the values [b] and [c]. */
class T(arg: Int, instance: Any?, callback: Any?) : Runnable {
    @JvmField
    val a: Int = arg

    @JvmField
    val b: Any? = instance

    @JvmField
    val c: Any? = callback

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (a) {
            0 -> (b as o0).a(c as Surface)
            1 -> (b as androidx.credentials.p<Any?, Any>).onResult(c as androidx.credentials.Z)
            2 -> {
                val listeners = b as List<androidx.work.impl.constraints.a<Any?>>
                val tracker = c as androidx.work.impl.constraints.trackers.h<*>
                // Every listener receives tracker.e, read again on each pass and delivered in list
                // order; an empty list does nothing.
                for (listener in listeners) listener.a(tracker.e)
            }

            else -> SentryFrameMetricsCollector.b(b as SentryFrameMetricsCollector, c as ILogger)
        }
    }
}
