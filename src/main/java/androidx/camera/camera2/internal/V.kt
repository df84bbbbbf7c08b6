/*
 * Runs one action on b chosen by a: enqueueing a Camera2CameraImpl task, passing a list to the
 * fragment helper P.c with 4, or calling RNGoogleSigninModule.e.
 */
package androidx.camera.camera2.internal

import com.reactnativegooglesignin.RNGoogleSigninModule
import java.util.ArrayList

class V(
    @JvmField val b: Any?,
    @JvmField val a: Int,
) : Runnable {
    override fun run() {
        when (a) {
            0 -> {
                val task = b as Camera2CameraImpl.e.a
                // getAndSet(true) lets only the first run enqueue W; later runs see true and skip
                // it.
                if (!task.b.getAndSet(true)) {
                    task.`this$1`.`this$0`.c_3.execute(W(task))
                }
            }
            1 -> {
                val transitioningViews = b as ArrayList<Any?>
                androidx.fragment.app.P.c(4, transitioningViews)
            }
            else -> RNGoogleSigninModule.e(b as RNGoogleSigninModule)
        }
    }
}
