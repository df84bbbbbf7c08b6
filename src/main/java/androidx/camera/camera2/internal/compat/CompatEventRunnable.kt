/*
 * Runs one of several unrelated callbacks off a single Runnable, chosen by kind; first and second
 * are cast per branch, so each kind must be built with the matching pair of types or run() throws
 * ClassCastException. Branches forward a configured session, pass an array to a content-capture
 * helper, notify a callback only when a flag is clear, send one custom app event through a remote
 * service, and hand a frame to a renderer helper.
 */
package androidx.camera.camera2.internal.compat

import android.hardware.camera2.CameraCaptureSession
import android.util.LongSparseArray
import androidx.compose.ui.contentcapture.AndroidContentCaptureManager
import androidx.media3.session.E0
import androidx.media3.session.O0
import com.facebook.appevents.AppEvent
import com.facebook.appevents.ondeviceprocessing.RemoteServiceWrapper
import org.webrtc.VideoFileRenderer
import org.webrtc.VideoFrame

public class CompatEventRunnable(
    @JvmField public val kind: Int,
    @JvmField public val first: Any,
    @JvmField public val second: Any,
) : Runnable {
    public override fun run() {
        when (kind) {
            0 -> {
                (first as b.c).a.onConfigured(second as CameraCaptureSession)
            }

            1 -> {
                AndroidContentCaptureManager.a.a(first as AndroidContentCaptureManager, second as LongSparseArray<*>)
            }

            2 -> {
                val value = first as E0
                val callback = second as O0.a
                // The callback is skipped whenever l on the value is true, so it runs only while
                // that flag is clear.
                if (!value.l) {
                    callback.b(value)
                }
            }

            3 -> {
                val applicationId = first as String
                val event = second as AppEvent
                // The whole send is skipped when the crashshield check on this class returns true.
                if (!com.facebook.internal.instrument.crashshield.a.b(
                        com.facebook.appevents.ondeviceprocessing.a::class.java,
                    )
                ) {
                    try {
                        // The remote call takes a list, so the single event is wrapped in a
                        // one-element list.
                        val events: List<AppEvent> = listOf(event)
                        val wrapper = RemoteServiceWrapper.a_5
                        // The send has its own check and catch against RemoteServiceWrapper, so a
                        // failure there is reported for that class and does not reach the outer
                        // handler.
                        if (!com.facebook.internal.instrument.crashshield.a.b(
                                RemoteServiceWrapper::class.java,
                            )
                        ) {
                            try {
                                wrapper.b(
                                    RemoteServiceWrapper.EventType.CUSTOM_APP_EVENTS,
                                    applicationId,
                                    events,
                                )
                            } catch (e: Throwable) {
                                com.facebook.internal.instrument.crashshield.a.a(
                                    RemoteServiceWrapper::class.java,
                                    e,
                                )
                            }
                        }
                    } catch (e: Throwable) {
                        // Errors outside the send, such as getting the wrapper, are reported
                        // against this class and not rethrown.
                        com.facebook.internal.instrument.crashshield.a.a(
                            com.facebook.appevents.ondeviceprocessing.a::class.java,
                            e,
                        )
                    }
                }
            }

            else -> {
                VideoFileRenderer.a(first as VideoFileRenderer, second as VideoFrame)
            }
        }
    }
}
