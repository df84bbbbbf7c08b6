/*
 * Implements two single-method interfaces and adds two static helpers: apply_2 wraps one field of
 * its input in a one-element ImmutableList, and apply_3 casts its input and returns true.
 */
package androidx.camera.camera2.internal

import com.fullstory.FS
import com.google.common.collect.ImmutableList
import okio.ByteString

class N1 : com.google.common.base.c, com.facebook.common.internal.f {
    override fun apply_2(input: Any?): Any? {
        return ImmutableList.of((input as androidx.media3.exoplayer.source.chunk.h).a_5)
    }

    override fun apply_3(obj: Any?): Boolean {
        obj as com.facebook.cache.common.a
        return true
    }

    companion object {
        @JvmStatic
        fun a(value: ByteString, seed: Int, factor: Int): Int {
            // Int arithmetic wraps on overflow; e.g. hash 10, seed 3 and factor 31 give 403.
            return (value.hashCode() + seed) * factor
        }

        @JvmStatic
        fun b(total: Int, prefix: String, tag: String) {
            val output = StringBuilder(prefix).append(total).toString()
            FS.log_d(tag, output)
        }
    }
}
