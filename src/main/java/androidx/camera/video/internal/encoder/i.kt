/*
 * Serves two callbacks through one stored object [a_5]: as a future resolver it stores the
 * completer in an AtomicReference, and as a failure listener it reports a create-credential error
 * to a HiddenActivity.
 */
package androidx.camera.video.internal.encoder

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.credentials.playservices.HiddenActivity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnFailureListener
import java.util.concurrent.atomic.AtomicReference

class i(instance: Any?) : OnFailureListener,
    CallbackToFutureAdapter.Resolver<Any?> {
    @JvmField
    val a_5: Any? = instance

    @Suppress("UNCHECKED_CAST")
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        (a_5 as AtomicReference<Any?>).set(completer)
        // The returned string serves as the future's debug label.
        return "Data closed"
    }

    override fun onFailure(e: Exception) {
        // Only an ApiException whose status code is in the set a.b maps to CREATE_INTERRUPTED; any
        // other exception, or an ApiException with another code, maps to CREATE_UNKNOWN.
        val errorCode: String = if (e is ApiException &&
            androidx.credentials.playservices.controllers.a.b.contains(e.statusCode)
        ) "CREATE_INTERRUPTED" else "CREATE_UNKNOWN"
        val hiddenActivity = a_5 as HiddenActivity
        // The activity's a_5 must be non-null here, or the !! throws.
        hiddenActivity.a(
            hiddenActivity.a_5!!,
            errorCode,
            "During save password, found password failure response from one tap " + e.message
        )
    }
}
