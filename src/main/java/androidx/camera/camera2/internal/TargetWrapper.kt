/*
 * Adapts one stored target to three callback interfaces, casting it per call: as a function that
 * returns a future, as an object whose executor runs a session-config update, or as event time
 * passed to a listener.
 */
package androidx.camera.camera2.internal

import androidx.camera.core.impl.utils.futures.AsyncFunction
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.analytics.b
import com.google.common.util.concurrent.ListenableFuture

public class TargetWrapper(@JvmField public val target: Any) :
    CallbackToFutureAdapter.Resolver<Any>, AsyncFunction<Any?, Any?>, ListenerSet.Event<Any?> {

    /**
     * The extra argument is ignored; only eventTime is kept as the target.
     */
    public constructor(eventTime: b.a, extra: androidx.media3.exoplayer.f) : this(eventTime)

    public override fun apply(input: Any?): ListenableFuture<Any?> =
        (target as Function1<Any?, Any?>).invoke(input) as ListenableFuture<Any?>

    public override fun attachCompleter(
        completer: CallbackToFutureAdapter.Completer<Any>,
    ): Any {
        val target = target as u
        // The completer is not resolved here; the runnable scheduled on target's executor c_3 is
        // given it along with target.
        val updateSessionConfigLocked = IndexedRunnable(0, target, completer)
        target.c_3.execute(updateSessionConfigLocked)
        // Debug label that CallbackToFutureAdapter attaches to the returned future.
        return "updateSessionConfigAsync"
    }

    public override fun invoke(input: Any?) {
        (input as b).P(target as b.a)
    }
}
