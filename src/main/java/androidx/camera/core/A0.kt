/*
 * Defers one forwarded call: run() switches on kind, casts the stored target and argument to that
 * branch's types and calls through, so a mismatched pair fails with ClassCastException only when
 * run() executes.
 */
package androidx.camera.core

import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.playservices.controllers.CreatePassword.CredentialProviderCreatePasswordController

import com.livekit.reactnative.audio.AudioSwitchManager

class A0(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as SurfaceRequest.d).a(argument as l?)
            1 -> (target as CredentialProviderCreatePasswordController).f.a(argument as CreateCredentialException)
            2 ->
                with(target as androidx.media3.exoplayer.video.u) {
                    b.`this$0`.r.Z(argument as Exception?)
                }
            3 -> with(target as com.google.firebase.components.o<Any?>) {
                val provider = argument as com.google.firebase.inject.a<Any?>
                synchronized(this) {
                    // Under the target's monitor, a null b means the provider itself is queued in
                    // a; once b exists, the provider's get() result is stored there instead.
                    if (b == null) {
                        a.add(provider)
                    } else {
                        b.add(provider.get())
                    }
                }
            }
            else -> AudioSwitchManager.b(target as AudioSwitchManager, argument as Class<*>?)
        }
    }
}
