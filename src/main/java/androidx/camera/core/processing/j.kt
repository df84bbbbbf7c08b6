/*
 * Runs one of six deferred tasks chosen by a_5, casting b_3 and c to what each branch needs. The
 * longest branch answers a SurfaceRequest. It prepares GL state, wraps a new SurfaceTexture in a
 * Surface sized to the request, registers two callbacks on the request, and routes frame callbacks
 * back to the receiver. The other branches forward an audio sink value, send a peer connection
 * state event, store a value under a fixed file name, insert and offset a camera preview child
 * view, or pass a view to a tool panel helper.
 */
package androidx.camera.core.processing

import android.content.Context
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.util.Size
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.SurfaceRequest
import androidx.camera.core.processing.util.GLUtils
import androidx.media3.exoplayer.audio.AudioSink
import com.facebook.react.bridge.Arguments
import ly.img.android.acs.Camera
import ly.img.android.acs.CameraView
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import org.webrtc.PeerConnection

class j(
    // Selects which task run() performs on b_3 and c.
    @JvmField val a_5: Int,
    @JvmField val b_3: Any?,
    @JvmField val c: Any?,
) : Runnable {

  override fun run() {
    when (a_5) {
      0 -> {
        val receiver = b_3 as o
        // The counter i is raised before any setup, so it counts this request even if a later step
        // throws.
        receiver.i++
        val textureProvider = receiver.a
        GLUtils.d(textureProvider.a, true)
        GLUtils.c(textureProvider.c)
        // The SurfaceTexture is bound to texture name m, and its buffers take the request's size;
        // for example, a 1920x1080 request gives 1920x1080 buffers.
        val surfaceTexture = SurfaceTexture(textureProvider.m)
        val request = c as SurfaceRequest
        val requestSize: Size = request.b
        surfaceTexture.setDefaultBufferSize(requestSize.width, requestSize.height)
        val surface = Surface(surfaceTexture)
        val executor = receiver.c
        // l is registered on the request before the surface is provided. m captures both the
        // SurfaceTexture and the Surface, and both callbacks run on executor receiver.c.
        request.c(executor, l(receiver, request))
        request.b(surface, executor, m(receiver, request, surfaceTexture, surface))
        // Frame-available callbacks go to the receiver itself, delivered on handler receiver.d.
        surfaceTexture.setOnFrameAvailableListener(receiver, receiver.d)
      }
      1 -> {
        val params = b_3 as androidx.media3.exoplayer.audio.u
        params.b.`this$0`.r.J(c as AudioSink.a)
      }
      2 -> {
        val connection = b_3 as com.oney.WebRTCModule.s
        val params = Arguments.createMap()
        params.putInt("pcId", connection.b)
        val state = c as PeerConnection.PeerConnectionState
        // Unlisted states map to null, and that null is still put under connectionState.
        val stateName = when (state) {
          PeerConnection.PeerConnectionState.NEW -> "new"
          PeerConnection.PeerConnectionState.CONNECTING -> "connecting"
          PeerConnection.PeerConnectionState.CONNECTED -> "connected"
          PeerConnection.PeerConnectionState.DISCONNECTED -> "disconnected"
          PeerConnection.PeerConnectionState.FAILED -> "failed"
          PeerConnection.PeerConnectionState.CLOSED -> "closed"
          else -> null
        }
        params.putString("connectionState", stateName)
        connection.i.sendEvent("peerConnectionStateChanged", params)
      }
      3 -> {
        val store = b_3 as io.sentry.cache.g
        store.k(c as io.sentry.protocol.p, "replay.json")
      }
      4 -> {
        val preview = b_3 as CameraView
        val context: Context = preview.context
        val camera = Camera.n.a(context)
        val spec: Camera.b
        // Reads camera.j while holding the camera object's monitor.
        synchronized(camera) {
          spec = camera.j
        }
        val scaledRect: RectF = ly.img.android.pesdk.backend.model.chunk.b.w(spec.b, spec.a, preview.width.toDouble(), preview.height.toDouble())
        val child = (c as CameraView.a) as View
        preview.d = child
        // Index 0 places the child before all other children, so it draws beneath them, and -1
        // (MATCH_PARENT) fills both width and height.
        preview.addView(child, 0, ViewGroup.LayoutParams(-1, -1))
        val rootView = preview.rootView
        val topView: View? = rootView.findViewById(preview.e)
        val bottomView: View? = rootView.findViewById(preview.f)
        // Half the height difference between the views with ids e and f, with a missing view
        // counted as 0; for example, heights 200 and 100 give 50.0.
        val halfDelta = ((topView?.height ?: 0) - (bottomView?.height ?: 0)) / 2.0f
        // The shift is applied only if the scaled rect's top, moved by halfDelta, stays at or
        // above 0; for example, top -30 with halfDelta 50 gives 20, so the child moves down by 50.
        if (scaledRect.top + halfDelta >= 0.0f) {
          preview.d!!.setTranslationY(halfDelta)
        }
      }
      else -> {
        AbstractToolPanel.d(b_3 as AbstractToolPanel, c as View)
      }
    }
  }
}
