/*
 * Runs one of seven actions on b chosen by a, casting b to that case's type: case 0 logs a
 * ProcessingCaptureSession's id and then calls a_5.f(), case 1 resets an animation view, and the
 * rest make single calls into other components.
 */
package androidx.camera.camera2.internal

import androidx.camera.core.d0
import com.airbnb.lottie.LottieAnimationView
import com.facebook.react.bridge.CatalystInstanceImpl
import com.stripe.bbpos.bbdevice.BBDeviceController
import ly.img.android.pesdk.ui.panels.ThumbnailView

class U1(
    @JvmField val b: Any?,
    @JvmField val a: Int,
) : Runnable {
    override fun run() {
        val target = b
        when (a) {
            0 -> {
                val session = target as ProcessingCaptureSession
                d0.a(
                    "ProcessingCaptureSession",
                    "== deInitSession (id=${session.o_2})"
                )
                session.a_5.f()
            }
            1 -> {
                val view = target as LottieAnimationView

                // A view detached from its window is left as is; an attached one gets c() and then
                // progress 0.
                if (view.isAttachedToWindow) {
                    view.c()
                    view.setProgress(0f)
                }
            }
            2 -> CatalystInstanceImpl.g(target as CatalystInstanceImpl)
            3 -> (target as com.google.android.material.textfield.e).t(true)
            4 -> BBDeviceController.j(target as BBDeviceController)
            5 -> (target as io.sentry.android.core.n).a(null, true)
            else -> {
                val view = target as ThumbnailView
                view.c()
            }
        }
    }
}
