/*
 * Runs one deferred call chosen by kind, casting the stored target and argument to the types that
 * branch uses; any kind above 6 takes the last branch. Most branches only forward the argument,
 * while the media-button, app-event and queued-event branches add fallbacks, error containment or
 * locking.
 */
package androidx.camera.core

import android.content.Intent
import android.os.Bundle
import android.view.Surface

import androidx.credentials.playservices.controllers.CreatePassword.CredentialProviderCreatePasswordController
import androidx.media3.session.j1
import androidx.media3.session.t1

import com.facebook.appevents.AppEvent
import com.facebook.appevents.gps.ara.GpsAraTriggersManager
import com.stripe.bbpos.bbdevice.BBDeviceController

class B0(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as androidx.core.util.a<k>).accept(k(3, argument as Surface?))
            1 -> (target as CredentialProviderCreatePasswordController).f.onResult(argument as androidx.credentials.c)
            2 ->
                with(target as androidx.media3.exoplayer.video.u) {
                    b.`this$0`.r.j(argument as androidx.media3.exoplayer.f?)
                }
            3 -> with(target as t1) {
                // When d() gives no session, a substitute built by j1.d is used, keyed on the
                // intent's component package or, if the intent names no component, the fixed
                // service class name.
                val mediaSession = d() ?: run {
                    val intent = argument as Intent
                    val package_ = intent.component?.packageName ?: "androidx.media3.session.MediaSessionService"
                    j1.d(
                        androidx.media3.session.legacy.r.e(package_, -1, -1),
                        1004001300,
                        6,
                        false,
                        null,
                        Bundle.EMPTY,
                    )
                }
                // Intents that o rejects are only logged; nothing is thrown.
                if (!o(mediaSession, argument as Intent)) {
                    androidx.media3.common.util.s.c("MSessionService", "Ignored unrecognized media button intent.")
                }
            }

            4 -> {
                val applicationId = target as String
                val event = argument as AppEvent
                // The call is skipped when crashshield b reports true for the class, and any
                // Throwable it raises goes to crashshield a instead of reaching the caller of
                // run().
                if (!com.facebook.internal.instrument.crashshield.a.b(GpsAraTriggersManager::class.java)) {
                    try {
                        GpsAraTriggersManager.c(applicationId, event)
                    } catch (th: Throwable) {
                        com.facebook.internal.instrument.crashshield.a.a(GpsAraTriggersManager::class.java, th)
                    }
                }
            }
            5 -> BBDeviceController.Q0(target as BBDeviceController, argument as String?)
            6 -> BBDeviceController.p1(target as BBDeviceController, argument as BBDeviceController.TerminalSettingStatus?)
            else -> with(target as io.invertase.firebase.common.c) {
                val event = argument as io.invertase.firebase.interfaces.a
                synchronized(c) {
                    // Short-circuit: an event whose key b() is absent from c is queued without
                    // calling a(event); a present key queues it only when a(event) returns false.
                    if (!c.containsKey(event.b()) || !a(event)) {
                        a.add(event)
                    }
                }
            }
        }
    }
}
