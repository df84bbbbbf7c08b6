/*
 * Runs one of five deferred tasks chosen by a_5, with b and c cast to the types each branch needs.
 * The branches add an element to a list, pass a bundle along with a fixed event name, send a peer
 * connection ICE state event, forward command data to a device controller, or append a breadcrumb
 * to a file-backed queue. Any a_5 above 3 falls to the breadcrumb branch. A b or c of the wrong
 * type throws ClassCastException before any work is done.
 */
package androidx.camera.core.processing

import android.os.Bundle
import com.facebook.react.bridge.Arguments
import io.sentry.SentryLevel
import java.io.IOException
import java.util.Hashtable
import org.webrtc.PeerConnection
import com.stripe.bbpos.bbdevice.BBDeviceController

class g(
    // Selects which task run() performs on b and c.
    @JvmField val a_5: Int,
    @JvmField val b: Any?,
    @JvmField val c: Any?,
) : Runnable {

  override fun run() {
    when (a_5) {
      0 -> {
        val listener = b as o
        listener.k.add(c as a)
      }
      1 -> {
        val receiver = b as com.facebook.login.r
        val payload = c as Bundle
        // The call runs only when the crash-shield check b() for this class returns false. Any
        // Throwable the call raises is handed to a() instead of being rethrown.
        if (!com.facebook.internal.instrument.crashshield.a.b(com.facebook.login.r::class.java)) {
          try {
            receiver.b.a(payload, "fb_mobile_login_heartbeat")
          } catch (throwable: Throwable) {
            com.facebook.internal.instrument.crashshield.a.a(com.facebook.login.r::class.java, throwable)
          }
        }
      }
      2 -> {
        val connection = b as com.oney.WebRTCModule.s
        val params = Arguments.createMap()
        params.putInt("pcId", connection.b)
        val state = c as PeerConnection.IceConnectionState
        // Maps each listed state to its lowercase event string. An unlisted value yields null, and
        // that null is still put under iceConnectionState.
        val stateName = when (state) {
          PeerConnection.IceConnectionState.NEW -> "new"
          PeerConnection.IceConnectionState.CHECKING -> "checking"
          PeerConnection.IceConnectionState.CONNECTED -> "connected"
          PeerConnection.IceConnectionState.COMPLETED -> "completed"
          PeerConnection.IceConnectionState.FAILED -> "failed"
          PeerConnection.IceConnectionState.DISCONNECTED -> "disconnected"
          PeerConnection.IceConnectionState.CLOSED -> "closed"
          else -> null
        }
        params.putString("iceConnectionState", stateName)
        connection.i.sendEvent("peerConnectionIceConnectionChanged", params)
      }
      3 -> {
        val controller = b as BBDeviceController
        val commandData = c as Hashtable<*, *>
        BBDeviceController.c0(controller, commandData)
      }
      else -> {
        val queue = b as io.sentry.cache.g
        val breadcrumb = c as io.sentry.f
        try {
          // An IOException from the queue is logged at ERROR and not rethrown, so a failed append
          // does not fail the runnable.
          queue.b_3.a().b(breadcrumb)
        } catch (exception: IOException) {
          queue.a.getLogger().a(SentryLevel.ERROR, "Failed to add breadcrumb to file queue", exception)
        }
      }
    }
  }
}
