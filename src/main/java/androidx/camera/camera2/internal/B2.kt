/*
 * Counterpart of A2: case 0 raises the VideoUsageControl usage count and logs it, and other values
 * call one method on b, which must match that case's cast.
 */
package androidx.camera.camera2.internal

import androidx.camera.core.d0

class B2(
    @JvmField val b: Any?,
    @JvmField val a: Int,
) : Runnable {
    override fun run() {
        when (a) {
            0 -> {
                val control = b as VideoUsageControl

                val videoUsage = control.videoUsage.incrementAndGet()
                d0.a(
                    "VideoUsageControl",
                    "incrementUsage: mVideoUsage = $videoUsage"
                )
            }
            1 -> (b as androidx.camera.core.imagecapture.c0).a()
            else -> (b as androidx.media3.exoplayer.hls.m).D()
        }
    }
}
