/*
 * Dispatches one deferred action by kind, casting target and argument to that branch's types;
 * kinds 0 to 3 forward or remove values and every other kind runs a task with error logging.
 */
package androidx.camera.core

import android.view.Surface

import androidx.camera.video.Recorder
import androidx.camera.video.VideoEncoderSession
import androidx.fragment.app.SpecialEffectsController
import androidx.media3.session.M2
import androidx.media3.session.j1
import androidx.media3.session.t1

import io.sentry.SentryLevel
import io.sentry.SentryOptions

class c(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val source = target as d
                (argument as androidx.camera.core.impl.h0.a<d>).a(source)
            }
            // Forwards the surface to the Recorder held in the session's h.a; the cast fails if
            // h.a holds another type.
            1 -> ((target as VideoEncoderSession).h.a as Recorder).C(argument as Surface?)
            2 -> with(target as SpecialEffectsController) {
                b_3.remove(argument as SpecialEffectsController.b)
                c_3.remove(argument)
            }
            3 -> with(target as t1) { g.z0(argument as j1.d, Int.MIN_VALUE, 7, M2.B0(androidx.media3.exoplayer.analytics.P())) }

            else -> with(target as androidx.fragment.app.k) {
                val sentryTask = argument as SentryOptions
                try {
                    // Any Throwable from run() is logged through the options' logger at ERROR
                    // level and swallowed, so the executor running this never sees it.
                    run()
                } catch (th: Throwable) {
                    sentryTask.logger.a(SentryLevel.ERROR, "Failed to execute task ReplayIntegration.finalize_previous_replay", th)
                }
            }
        }
    }
}
