/*
 * Runnable that picks one of four actions by kind, casting the stored target accordingly; kind 0
 * drains a pending value under a lock and the last branch re-registers a preview listener.
 */
package androidx.camera.core

import com.stripe.bbpos.bbdevice.BBDeviceController

import ly.img.android.acs.GlCameraPreview

import kotlin.concurrent.withLock

class Q(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as O).let { request ->
                synchronized(request.u) {
                    request.w = null
                    // v is cleared before f runs, inside the same lock on u, so each stored
                    // pending value is handed on at most once.
                    val pending = request.v
                    if (pending != null) {
                        request.v = null
                        request.f(pending)
                    }
                }
            }
            1 -> (target as androidx.camera.core.processing.o).run {
                j = true
                c()
            }
            2 -> BBDeviceController.x(target as BBDeviceController)

            else -> (target as GlCameraPreview).run {
                q.l.a()

                // Re-register the renderer as a camera listener.
                val cameraProxy = q.a
                cameraProxy.g.withLock { cameraProxy.i_2.remove(q) }
                cameraProxy.g.withLock { cameraProxy.i_2.put(q, null) }
            }
        }
    }
}
