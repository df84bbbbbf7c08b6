/*
 * Runnable selecting one of six deferred actions by kind, each casting the stored target and
 * argument to that branch's types. Kind 0 hands a captured image onward or discards it, kind 3
 * reports a scanner failure as an event map, and the rest forward the argument to a single
 * callback.
 */
package androidx.camera.core.imagecapture

import android.media.MediaFormat

import androidx.camera.core.Z
import androidx.credentials.playservices.controllers.GetRestoreCredential.CredentialProviderGetDigitalCredentialController

import com.facebook.react.bridge.Arguments
import com.reactlibrary.scanner.RCTScannerView
import com.reactnativenavigation.viewcontrollers.viewcontroller.m
import com.alrolio.nativecomponents.dynamicfeatures.DynamicFeatureInstallerModule

class O(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val argument: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val request = (target as U).i
                androidx.camera.core.impl.utils.q.a()
                val image = argument as Z
                // When request.g is set the image is closed and dropped; otherwise the check below
                // must pass before request.a() runs and the image is posted to result's executor
                // as an f0 of kind 0.
                if (request.g) {
                    image.close()
                } else {
                    androidx.core.util.e.f("onImageCaptured() must be called before onFinalResult()", request.c.b.isDone())
                    request.a()
                    val result = request.a
                    result.a().execute(f0(0, result, image))
                }
            }

            1 -> with(target as androidx.camera.video.internal.encoder.l) {
                d(androidx.camera.video.internal.encoder.Q(argument as MediaFormat?))
            }
            2 -> (target as CredentialProviderGetDigitalCredentialController).g().onResult(argument as androidx.credentials.Z)
            3 -> with(target as RCTScannerView) {
                val error = argument as Throwable
                val event = Arguments.createMap().apply {
                    putBoolean("success", false)
                    putInt("errorCode", 5)
                    // If the throwable has neither message nor localized message, description is
                    // stored as null.
                    putString("description", error.message ?: error.localizedMessage)
                }
                a(event)
            }

            4 -> with(target as com.reactnativenavigation.viewcontrollers.stack.v) { onSuccess((argument as m).h) }
            else -> DynamicFeatureInstallerModule.f(target as DynamicFeatureInstallerModule, argument as String?)
        }
    }
}
