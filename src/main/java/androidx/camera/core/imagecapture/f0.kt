/*
 * Runnable selecting one of five deferred actions by kind, casting stored target and argument per
 * branch. Kind 0 is the delivery step that O's kind 0 posts for a captured image; kind 3 runs a
 * billing lookup behind a crash guard; the remaining kinds forward the argument to one callback.
 */
package androidx.camera.core.imagecapture

import android.content.Context
import android.graphics.Typeface

import androidx.camera.core.Z
import androidx.core.content.res.ResourcesCompat
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.playservices.controllers.GetSignInIntent.CredentialProviderGetSignInIntentController

import com.facebook.appevents.iap.InAppPurchaseUtils
import com.stripe.stripeterminal.io.sentry.cache.PersistingOptionsObserver

import java.util.Objects

class f0(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            0 ->
                with(target as i0) {
                    d()
                    // requireNonNull checks the receiver right after d(), then the argument
                    // check below runs.
                    Objects.requireNonNull(this)
                    Objects.requireNonNull(argument as Z)
                }
            // Forwards the loaded typeface, possibly null, to the callback's c.
            1 -> (target as androidx.core.content.res.ResourcesCompat.d).c(argument as Typeface?)
            2 -> (target as CredentialProviderGetSignInIntentController).let { controller ->
                controller.i().a(argument as GetCredentialException)
            }
            3 -> {
                val versionResult = target as InAppPurchaseUtils.BillingClientVersion
                val context = argument as Context
                // Skipped when crashshield b reports true for h; otherwise h.a receives the
                // version and the context's package name, and any Throwable is passed to
                // crashshield a rather than thrown.
                if (!com.facebook.internal.instrument.crashshield.a.b(com.facebook.appevents.iap.h::class.java)) {
                    try {
                        com.facebook.appevents.iap.h.a(versionResult, context.packageName)
                    } catch (th: Throwable) {
                        com.facebook.internal.instrument.crashshield.a.a(com.facebook.appevents.iap.h::class.java, th)
                    }
                }
            }
            else -> PersistingOptionsObserver.b(target as PersistingOptionsObserver, argument as String?)
        }
    }
}
