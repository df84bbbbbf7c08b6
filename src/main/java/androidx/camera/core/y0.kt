/*
 * Runnable running one of five cleanup or refresh actions by kind against its stored target; the
 * last branch deletes a GL texture.
 */
package androidx.camera.core

import android.opengl.GLES20

import androidx.camera.core.processing.SurfaceProcessorNode

import com.stripe.bbpos.bbdevice.BBDeviceController

class y0(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as SurfaceRequest).g.cancel(true)
            1 ->
                with(target as SurfaceProcessorNode) {
                    c_3?.values?.forEach { p -> (p as androidx.camera.core.processing.B).c() }
                }
            2 -> with(target as com.facebook.react.p.a) { a_5.get()?.let { manager -> manager.h.handleReloadJS() } }
            3 -> BBDeviceController.z1(target as BBDeviceController)
            else -> {
                val arr = IntArray(1)
                arr[0] = (target as ly.img.android.opengl.textures.f).b_3
                // GL calls act on the context current on the calling thread, so this must run
                // where that context is current; glFinish blocks until the deletion completes.
                GLES20.glDeleteTextures(arr.size, arr, 0)
                GLES20.glFinish()
            }
        }
    }
}
