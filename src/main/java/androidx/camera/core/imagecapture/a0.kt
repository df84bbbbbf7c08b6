/*
 * Runnable choosing one of four deferred actions by kind, casting the stored target and argument
 * to the types each branch uses.
 */
package androidx.camera.core.imagecapture

import androidx.credentials.p
import androidx.media3.exoplayer.hls.m

import com.facebook.react.devsupport.DefaultDevLoadingViewImplementation

import kotlin.jvm.internal.Ref

class a0(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as c0).e_3.remove(argument as X)
            1 -> with(target as p<Any?, Any>) {
                val element = (argument as Ref.ObjectRef<*>).element
                // A null element fails the cast to Any with a NullPointerException before a is
                // called.
                a(element as Any)
            }
            2 -> (target as m).run { c_3.`this$0`.b_3.d.get((argument as androidx.media3.exoplayer.hls.h).m).d(true) }
            else -> DefaultDevLoadingViewImplementation.b(target as DefaultDevLoadingViewImplementation, argument as String?)
        }
    }
}
