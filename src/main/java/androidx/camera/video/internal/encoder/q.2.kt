/*
 * Runs one of five actions picked by [a], casting [b] and [c] to the types each branch expects.
 * Indexes 0 to 3 are explicit, and every other value runs the BottomTabsCustomRow branch.
 */
package androidx.camera.video.internal.encoder

import android.content.Context
import androidx.camera.core.impl.utils.executor.SequentialExecutor
import androidx.camera.video.m0
import androidx.credentials.playservices.controllers.BeginSignIn.CredentialProviderBeginSignInController
import com.appsflyer.internal.AFj1wSDK
import com.reactnativenavigation.customrow.BottomTabsCustomRow
import com.reactnativenavigation.customrow.BottomTabsCustomRowOptions
import kotlin.jvm.internal.Ref

/** Runs the task selected by [a] using the values [b] and [c]. */
class q(arg: Int, instance: Any?, callback: Any?) : Runnable {
    @JvmField
    val a: Int = arg

    @JvmField
    val b: Any? = instance

    @JvmField
    val c: Any? = callback

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (a) {
            0 -> {
                // The callback is not called here. It is wrapped in g and queued on the
                // SequentialExecutor, so it runs in that executor's order.
                val encoderCallback = c as EncoderImpl.b
                (b as SequentialExecutor).execute(androidx.appcompat.app.g(encoderCallback, 2))
            }

            1 -> ((b as CredentialProviderBeginSignInController).h() as androidx.credentials.p<Any?, Any>)
                .a((c as Ref.ObjectRef<Any>).element)

            2 -> {
                val output = b as androidx.media3.exoplayer.video.u
                val player = output.b.`this$0`
                val videoSize = c as androidx.media3.common.Y
                // The size is stored on the player first, then 25 and an m0 built from the same
                // size are passed to l.f.
                player.i0 = videoSize
                player.l.f(25, m0(videoSize))
            }

            3 -> AFj1wSDK.a(
                b as AFj1wSDK,
                c as Context
            )

            else -> (b as BottomTabsCustomRow).a(
                c as BottomTabsCustomRowOptions
            )
        }
    }
}
