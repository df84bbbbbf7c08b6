/*
 * Runs one action on b chosen by a: clearing a V.i, failing a pending completer with a
 * snapshot-not-ready exception, calling BBDeviceController.d1, or calling a() on an
 * ImgLyUITextureView's h.
 */
package androidx.camera.camera2.internal

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.stripe.bbpos.bbdevice.BBDeviceController
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUITextureView

class H0(
    @JvmField val b: Any?,
    @JvmField val a: Int,
) : Runnable {
    override fun run() {
        when (a) {
            0 -> (b as androidx.camera.core.V.i).clear()
            1 -> {
                val e = Exception("Failed to snapshot: OpenGLRenderer not ready.")
                (b as CallbackToFutureAdapter.a<*>).d(e)
            }
            2 -> BBDeviceController.d1(b as BBDeviceController)
            else -> {
                val view = b as ImgLyUITextureView
                view.h.a()
            }
        }
    }
}
