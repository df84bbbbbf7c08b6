/*
 * A Runnable whose code a picks the job for its two objects b and c. Code 0 delivers the message
 * in c, 1 hands the controller in c to the session's g, and 2 passes a power source to the device
 * controller. Any other code runs a task and logs its failures.
 */
package androidx.media3.exoplayer

import androidx.media3.session.M2
import androidx.media3.session.j1
import androidx.media3.session.t1
import com.stripe.bbpos.bbdevice.BBDeviceController
import io.sentry.SentryLevel
import io.sentry.SentryOptions

class W(@JvmField val a: Int, @JvmField val b: Any?, @JvmField val c: Any?) :
   Runnable {
   override fun run() {
      when (a) {
         0 -> {
            val message = c as u0
            (b as Z).javaClass
            try {
               synchronized(message) {}
               try {
                  message.a_5.i(message.d, message.e)
               } finally {
                  // The message is marked with true even when delivery throws.
                  message.b(true)
               }
            } catch (e: ExoPlaybackException) {
               androidx.media3.common.util.s.e(
                  "ExoPlayerImplInternal",
                  "Unexpected error delivering message on external thread.",
                  e
               )
               // It is rethrown unchecked after logging, so the failure still reaches the caller.
               throw RuntimeException(e)
            }
         }
         1 -> (b as t1).g
            .z0(c as j1.d, Int.MIN_VALUE, 9, M2.B0(androidx.datastore.preferences.protobuf.e()))
         2 -> BBDeviceController.T1(b as BBDeviceController, c as BBDeviceController.PowerSource)
         else -> {
            val task = b as androidx.media3.exoplayer.source.E
            val options = c as SentryOptions
            try {
               task.run()
            } catch (e: Throwable) {
               // Any Throwable is logged at ERROR level and not rethrown, so it never escapes
               // run().
               options.logger.a(SentryLevel.ERROR, "Failed to execute task WindowRecorder.capture", e)
            }
         }
      }
   }
}
