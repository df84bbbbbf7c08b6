/*
 * Runs one of several unrelated callbacks off a single Runnable, chosen by the integer kind given
 * at construction; first and second are untyped and cast per branch, so the creator must pair each
 * kind with matching argument types or run() throws ClassCastException. Branches cover pruning
 * capture-result listeners, forwarding a session-ready event, delivering a future's value to an
 * observer, a one-time install ping stored in SharedPreferences, and two static helper calls.
 */
package androidx.camera.camera2.internal

import android.content.Context
import android.content.SharedPreferences
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.TotalCaptureResult
import com.facebook.appevents.ondeviceprocessing.RemoteServiceWrapper
import com.stripe.stripeterminal.internal.common.terminalsession.Operation
import com.stripe.stripeterminal.internal.common.terminalsession.TerminalSession
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import org.webrtc.VideoFileRenderer

public class DispatchRunnable(
    @JvmField public val kind: Int,
    @JvmField public val first: Any,
    @JvmField public val second: Any,
) : Runnable {
    public override fun run() {
        when (kind) {
            0 -> {
                // Each of a's listeners is offered the capture result, and those returning true
                // are dropped from the set so they are not called again.
                val holder = first as u.b
                val result = second as TotalCaptureResult
                val listeners = holder.a as HashSet<u.c>
                val matched = HashSet<u.c>()
                // Matches are collected into a separate set and removed after the loop, because
                // removing from a HashSet while its iterator is active would throw
                // ConcurrentModificationException.
                val it = listeners.iterator()
                while (it.hasNext()) {
                    val listener = it.next()
                    if (listener.a(result)) {
                        matched.add(listener)
                    }
                }

                // When no listener matched, removeAll is skipped and the set is left as it was.
                if (!matched.isEmpty()) {
                    listeners.removeAll(matched)
                }
            }

            1 -> {
                (first as androidx.camera.camera2.internal.compat.b.c).a.onReady(second as CameraCaptureSession)
            }

            2 -> {
                val observer = second as androidx.camera.core.impl.r0.a<Any?>
                val observable = first as androidx.camera.core.impl.O<*>
                try {
                    // Reading the value can throw ExecutionException or InterruptedException;
                    // either one goes to observer.onError instead of a.
                    observer.a(observable.a.a)
                } catch (e: ExecutionException) {
                    observer.onError(e)
                } catch (e: InterruptedException) {
                    observer.onError(e)
                }
            }

            3 -> {
                val context = first as Context
                val applicationId = second as String
                // The whole ping is skipped when the crashshield check on this class returns true.
                if (!com.facebook.internal.instrument.crashshield.a.b(
                        com.facebook.appevents.ondeviceprocessing.a::class.java,
                    )
                ) {
                    try {
                        val sharedPreferences: SharedPreferences =
                            context.getSharedPreferences("com.facebook.sdk.attributionTracking", 0)
                        // The key is per application, e.g. applicationId "123" gives
                        // "123pingForOnDevice".
                        val key = "${applicationId}pingForOnDevice"
                        // A stored 0 (also the default when the key is absent) means no ping has
                        // been recorded, so the install event is sent once; later runs find a
                        // timestamp and do nothing.
                        if (sharedPreferences.getLong(key, 0L) == 0L) {
                            val wrapper = RemoteServiceWrapper.a_5
                            if (!com.facebook.internal.instrument.crashshield.a.b(RemoteServiceWrapper::class.java)) {
                                try {
                                    wrapper.b(
                                        RemoteServiceWrapper.EventType.MOBILE_APP_INSTALL,
                                        applicationId,
                                        emptyList(),
                                    )
                                } catch (e: Throwable) {
                                    // A failure in the send is reported here and not rethrown, so
                                    // the timestamp below is still written.
                                    com.facebook.internal.instrument.crashshield.a.a(
                                        RemoteServiceWrapper::class.java,
                                        e,
                                    )
                                }
                            }
                            val edit = sharedPreferences.edit()
                            // Stores the current time in milliseconds; because it is nonzero,
                            // later runs skip the ping.
                            edit.putLong(key, System.currentTimeMillis())
                            edit.apply()
                        }
                    } catch (e: Throwable) {
                        com.facebook.internal.instrument.crashshield.a.a(
                            com.facebook.appevents.ondeviceprocessing.a::class.java,
                            e,
                        )
                    }
                }
            }

            4 -> {
                TerminalSession.a(first as TerminalSession, second as Operation)
            }

            else -> {
                VideoFileRenderer.c(first as VideoFileRenderer, second as CountDownLatch)
            }
        }
    }
}
