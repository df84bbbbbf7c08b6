package androidx.camera.video.internal.encoder

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Adapts the single stored value [a] to three callback interfaces, each casting it differently:
 * success invokes it as a function with the result, invoke passes it to a listener's i0, and
 * failure logs the error and forwards it to a_5.a.
 */
class Q(result: Any?) : OnSuccessListener<Any?>,
    androidx.media3.common.util.r.a<Any?>, OnFailureListener {
    @JvmField
    val a: Any? = result

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: Any?) {
        (a as Function1<Any?, Any?>)
            .invoke(result)
    }

    override fun invoke(listener: Any?) {
        (listener as androidx.media3.common.F.c).i0(a as androidx.media3.common.d)
    }

    override fun onFailure(error: Exception) {
        io.sentry.android.core.SentryLogcatAdapter.e("CodeScannerPipeline", "Failed to process Image!", error)
        (a as com.mrousavy.camera.core.n).a_5.a(error)
    }
}
