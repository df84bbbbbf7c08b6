/*
 * Runs one of five actions picked by [a] on the single target [b], cast to the type its branch
 * expects. Values 0 to 3 are explicit, and any other value runs the SurfaceTextureHelper branch.
 */
package androidx.camera.view

import com.oney.WebRTCModule.y0
import com.stripe.bbpos.bbdevice.BBDeviceController
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.rx3.RxSchedulerKt
import org.webrtc.SurfaceTextureHelper

/** Runs the task selected by [a] on the target [b]. */
class t(instance: Any?, arg: Int) : Runnable {
    @JvmField
    val a: Int = arg

    @JvmField
    val b: Any? = instance

    override fun run() {
        when (a) {
            0 -> (b as l).a()
            1 -> (b as y0).accept(null)
            2 -> BBDeviceController.T0(b as BBDeviceController)
            3 -> RxSchedulerKt.b(b as Ref.ObjectRef<*>)
            else -> SurfaceTextureHelper.g(b as SurfaceTextureHelper)
        }
    }
}
