/*
 * Reports how many bytes the configured output can still take. It queries the filesystem for one
 * options type and returns no limit for another; the remaining known type and any unknown type
 * throw.
 */
package androidx.camera.video.internal

import android.os.StatFs
import androidx.camera.video.q
import androidx.camera.video.r
import androidx.camera.video.t
import androidx.camera.video.u

class e(outputOptions: u) {
    @JvmField
    val a: u = outputOptions

    /**
     * Gets available storage bytes based on OutputOptions.
     */
    fun a(): Long {
        val options = a
        return when (options) {
            is r -> {
                // Asks StatFs for the available bytes on the filesystem that holds the path from
                // options.b.d().
                StatFs(options.b.d().path).availableBytes
            }

            is t -> {
                // This options type always fails here.
                throw NullPointerException()
            }

            is q -> {
                // Reports no storage limit for this options type.
                Long.MAX_VALUE
            }

            else -> throw AssertionError("Unknown OutputOptions: $options")
        }
    }
}
