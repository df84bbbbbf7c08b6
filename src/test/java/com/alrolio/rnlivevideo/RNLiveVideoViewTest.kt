/*
 * Robolectric tests that drive the live video view manager and module through the entry points
 * JavaScript uses and check the events sent back. streamingView registers a back camera, resumes a
 * host activity and builds the view through the package's manager; rtmpServer gives a start
 * command a loopback endpoint that completes the RTMP handshake, and awaitStreamEvent reads the
 * n-th call the context recorded toward JS. Calls are counted across a whole test, so each wait
 * passes the running total expected so far.
 */
package com.alrolio.rnlivevideo

import android.app.Activity
import android.hardware.Camera
import android.Manifest
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.pedro.rtplibrary.rtmp.RtmpCamera1
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowCamera
import java.io.DataInputStream
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class RNLiveVideoViewTest {
    /** A local RTMP endpoint that answers the handshake (S0, S1, S2) and then holds the connection. */
    private fun rtmpServer(): ServerSocket {
        // Port 0 picks a free port and the backlog is 1; the thread accepts once, so each server
        // serves a single connection.
        val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        thread(isDaemon = true) {
            // use closes the client socket when the exchange ends.
            server.accept().use { client ->
                val input = DataInputStream(client.getInputStream())
                // Reads C0 and C1: one version byte plus 1536 bytes.
                input.readFully(ByteArray(1 + 1536))
                // Answers S0 as the version byte 3, then S1 and S2 as 1536 zero bytes each.
                client.getOutputStream().apply { write(3); write(ByteArray(1536)); write(ByteArray(1536)); flush() }
                input.readFully(ByteArray(1536))
                // Blocks until the client sends more or disconnects, holding the connection open
                // while the stream runs.
                input.read()
            }
        }
        return server
    }

    private fun awaitStreamEvent(ctx: ReactApplicationContext, count: Int): String {
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 20 ms for up to 5 s; count is 1-based, and if too few calls arrived the
        // index below throws.
        while (ctx.jsCalls.size < count && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val call = ctx.jsCalls[count - 1]
        // The first argument is the event name, the second a map whose eventType names what
        // happened.
        assertEquals("StreamEvent", call.args[0])
        return (call.args[1] as ReadableMap).getString("eventType")!!
    }

    /** A back camera, a resumed host and the live video view its package's manager makes. */
    private fun streamingView(): Triple<ReactApplicationContext, RNLiveVideoViewManager, RNLiveVideoView> {
        // Robolectric's camera shadow now reports one back-facing camera with id 0.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val ctx = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ctx.onHostResume(activity)
        // single() fails unless the package makes exactly one manager.
        val manager = RNLiveVideoViewPackage().createViewManagers(ctx).single() as RNLiveVideoViewManager
        val view = manager.createView(ThemedReactContext(ctx, activity))
        return Triple(ctx, manager, view)
    }

    @Test
    fun startStreamingConnectsToTheRtmpServerAndStopEndsIt() {
        val (ctx, manager, view) = streamingView()

        // use closes the server after the stop, before the second start.
        rtmpServer().use { server ->
            manager.receiveCommand(view, RNLiveVideoViewManager.COMMAND_START_STREAMING,
                JavaOnlyArray.of("rtmp://localhost:${server.localPort}/live/stream1", false))
            assertEquals("StreamStarted", awaitStreamEvent(ctx, 1))
            manager.receiveCommand(view, RNLiveVideoViewManager.COMMAND_STOP_STREAMING, JavaOnlyArray())
            assertEquals("StreamStopped", awaitStreamEvent(ctx, 2))
        }
        // Nothing listens there any more: the connection fails and JS is told.
        manager.receiveCommand(view, RNLiveVideoViewManager.COMMAND_START_STREAMING,
            JavaOnlyArray.of("rtmp://localhost:1/live/stream1", false))
        assertEquals("ConnectionFailed", awaitStreamEvent(ctx, 3))
    }

    @Test
    fun bitratePropSetBeforeStartIsTheStreamsBitrate() {
        val (ctx, manager, view) = streamingView()

        // 512 * 1024 is 524288.
        manager.setBitrate(view, 512 * 1024)
        manager.receiveCommand(view, RNLiveVideoViewManager.COMMAND_START_STREAMING,
            JavaOnlyArray.of("rtmp://localhost:1/live/stream1", false))
        assertEquals("ConnectionFailed", awaitStreamEvent(ctx, 1))

        // The camera client was prepared with the bitrate JS gave, not the view's default.
        val camera = RNLiveVideoView::class.java.getDeclaredField("rtmpCamera").apply { isAccessible = true }.get(view)
        val bitrate = RtmpCamera1::class.java.getDeclaredField("videoBitrate").apply { isAccessible = true }.getInt(camera)
        assertEquals(512 * 1024, bitrate)
    }

    @Test
    fun moduleReportsTheCameraPermission() {
        val ctx = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        ctx.onHostResume(controller.get())
        val module = RNLiveVideoViewPackage().createNativeModules(ctx).single() as RNLiveVideoModule
        var status: Any? = null
        // The resolve callback stores the first argument; no reject callback is given.
        module.checkDeviceCameraAuthorizationStatus(PromiseImpl({ status = it[0] }, null))
        assertEquals("notDetermined", status)
        // Granting CAMERA in the shadow application is what turns the answer into authorized.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        module.checkDeviceCameraAuthorizationStatus(PromiseImpl({ status = it[0] }, null))
        assertEquals("authorized", status)
    }
}
