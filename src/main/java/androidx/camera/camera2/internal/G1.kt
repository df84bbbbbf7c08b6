/*
 * On run, casts c and b_3 according to a_5 and finishes one step: handing a completer to P1.f or
 * removing it from the encoder's l_2, reporting a credential error to a controller, rebuilding
 * bindings from a string, calling a WebRTCModule helper, or storing a Boolean in e and then
 * calling b().
 */
package androidx.camera.camera2.internal

import androidx.camera.video.internal.encoder.EncoderImpl
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.credentials.exceptions.GetCredentialUnknownException
import androidx.credentials.playservices.controllers.BeginSignIn.CredentialProviderBeginSignInController
import com.facebook.appevents.codeless.h
import com.facebook.internal.I
import com.facebook.t
import com.oney.WebRTCModule.WebRTCModule

class G1(
    @JvmField val a_5: Int,
    @JvmField val c: Any?,
    @JvmField val b_3: Any?,
) : Runnable {
    override fun run() {
        val target = c
        when (a_5) {
            0 -> (target as P1).f(
                b_3 as CallbackToFutureAdapter.a<*>
            )
            1 -> (target as EncoderImpl).l_2.remove(
                b_3 as CallbackToFutureAdapter.a<*>
            )
            2 -> (target as CredentialProviderBeginSignInController)
                .h()
                .a(b_3 as GetCredentialUnknownException)
            3 -> {
                val tree = target as String
                val owner = b_3 as h
                // If crashshield.a.b reports true for h, the case does nothing, and any throwable
                // below goes to crashshield.a.a instead of escaping run.
                if (com.facebook.internal.instrument.crashshield.a.b(h::class.java)) {
                    return
                }
                try {
                    val bytes = tree.toByteArray(Charsets.UTF_8)
                    val checksum =
                        I.u("MD5", bytes)
                    val token = com.facebook.a.b.b()
                    // Bindings are rebuilt only when the MD5 of the UTF-8 string is null or
                    // differs from owner.d, so an unchanged string is skipped; owner.b receives
                    // the new checksum along with the bindings.
                    if (checksum == null || checksum != owner.d) {
                        val eventBindings = h.a.a(tree, token, t.b())
                        owner.b(eventBindings, checksum)
                    }
                } catch (e: Throwable) {
                    com.facebook.internal.instrument.crashshield.a.a(
                        h::class.java,
                        e
                    )
                }
            }
            4 -> WebRTCModule.A(target as WebRTCModule, b_3 as String)
            else -> {
                val instance = target as io.invertase.firebase.common.c
                instance.e = b_3 as Boolean?
                instance.b()
            }
        }
    }
}
