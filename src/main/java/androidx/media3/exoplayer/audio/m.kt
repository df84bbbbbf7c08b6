/*
 * A Runnable whose code a picks the job. Code 0 hands the exception in c to a listener reached
 * from b. Code 1 loads the settings for the app id in b and posts an update to the login button in
 * c. Any other code sends an event describing a new ICE candidate of the peer in b.
 */
package androidx.media3.exoplayer.audio

import androidx.media3.common.util.P
import com.facebook.FacebookButtonBase
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.login.widget.LoginButton
import com.facebook.react.bridge.Arguments
import com.oney.WebRTCModule.s
import org.webrtc.IceCandidate

class m(@JvmField val a: Int, @JvmField val b: Any?, @JvmField val c: Any?) : Runnable {
    override fun run() {
        val argument = c
        val target = b
        when (a) {
            0 -> {
                val sink = target as u
                sink.javaClass
                // Touches the class so that it is initialised
                P.a_5
                val listener = sink.b
                val error = argument as Exception
                listener.`this$0`.r.F(error)
            }
            1 -> {
                // Touches the class so that it is initialised
                LoginButton.z
                val appId = target as String
                val button: FacebookButtonBase = argument as LoginButton
                // Settings are read on this thread; only the button update is posted to the UI
                // thread, where Android requires view changes.
                val settings = FetchedAppSettingsManager.k(appId, false)
                button.activity.runOnUiThread(com.facebook.login.widget.c(0, button, settings))
            }
            else -> {
                val peer = target as s
                peer.javaClass;

                // PC
                val pc = Arguments.createMap()
                pc.putInt("pcId", peer.b)

                val candidate_map = Arguments.createMap()
                val icecandidate = argument as IceCandidate
                candidate_map.putInt("sdpMLineIndex", icecandidate.sdpMLineIndex)
                candidate_map.putString("sdpMid", icecandidate.sdpMid)
                candidate_map.putString("candidate", icecandidate.sdp)
                // Event shape: pcId, then a candidate map with sdpMLineIndex, sdpMid and
                // candidate, then an sdp map.
                pc.putMap("candidate", candidate_map)

                // SDP
                val sdp = peer.d.localDescription
                val desc_map = Arguments.createMap()
                // If there is no local description yet, the sdp map is still sent, but empty.
                if(sdp != null) {
                    // canonicalForm gives the lowercase type name, such as "offer".
                    desc_map.putString("type", sdp.type.canonicalForm())
                    desc_map.putString("sdp", sdp.description)
                }
                pc.putMap("sdp", desc_map)
                peer.i.sendEvent("peerConnectionGotICECandidate", pc)
            }
        }
    }
}
