/*
 * Puts six actions behind one Runnable: [a] picks the branch, and [b] and [c] are cast to whatever
 * that branch needs. Indexes 0 to 4 are explicit, and every other value, negatives included, runs
 * the EglRenderer branch.
 */
package androidx.camera.video.internal.encoder

import androidx.concurrent.futures.AbstractResolvableFuture
import com.google.firebase.concurrent.j
import com.stripe.bbpos.bbdevice.BBDeviceController
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import org.webrtc.EglRenderer

/** Runs the task selected by [a] using the values [b] and [c]. */
class K(arg: Int, instance: Any?, callback: Any?) : Runnable {
    @JvmField
    val a: Int = arg

    @JvmField
    val b: Any? = instance

    @JvmField
    val c: Any? = callback

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (a) {
            0 -> (b as EncoderImpl.a).c.remove(c as com.google.common.util.concurrent.n<*>)
            1 -> {
                // The element is read when the task runs, not when it is built, so a value set
                // into the ObjectRef after construction is the one passed on.
                val element = (c as Ref.ObjectRef<Any>).element
                (b as androidx.credentials.p<Any?, Any>).a(element)
            }

            2 -> (b as androidx.work.impl.background.greedy.d).b.c(c as androidx.work.impl.z, 3)
            3 -> {
                val run = b as Runnable
                val completer = (c as j.a).`this$0` as AbstractResolvableFuture<Any?>
                // A normal return calls i with null and an Exception goes to j, so exceptions do
                // not escape this task; throwables that are not Exception still propagate.
                try {
                    run.run()
                    completer.i(null)
                } catch (e: Exception) {
                    completer.j(e)
                }
            }

            4 -> BBDeviceController.O1(b as BBDeviceController, c as String)
            else -> EglRenderer.d(b as EglRenderer, c as CountDownLatch)
        }
    }
}
