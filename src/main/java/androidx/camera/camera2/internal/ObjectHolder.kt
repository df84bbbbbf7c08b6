/*
 * Wraps one object and exposes it through five callback interfaces; each method casts wrapped to
 * the type it needs, so only the method that matches the wrapped object's real type may be called,
 * and any other throws ClassCastException.
 */
package androidx.camera.camera2.internal

import android.os.RemoteException
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.media3.common.F
import androidx.media3.session.E0
import androidx.media3.session.j1
import androidx.media3.session.l
import androidx.media3.session.t1
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.ObjectConstructor
import io.sentry.P
import io.sentry.android.replay.capture.BufferCaptureStrategy
import io.sentry.f1
import java.lang.reflect.Type

public class ObjectHolder(@JvmField public val wrapped: Any) :
    CallbackToFutureAdapter.Resolver<Any>, E0.c, t1.f, ObjectConstructor<Any>, f1 {
    @Throws(RemoteException::class)
    public override fun a(callback: j1.c, index: Int) {
        // Passes index and the wrapped value to the callback's e.
        callback.e(index, wrapped as F.a)
    }

    public override fun attachCompleter(
        completer: CallbackToFutureAdapter.Completer<Any>,
    ): Any {
        // Hands the completer to h on the wrapped object's control and sets the b flag, which only
        // this code path sets here.
        val wrapped = wrapped as m0.a
        val control = wrapped.a
        control.h.f(completer)
        wrapped.b.b = true
        // The returned string is used by CallbackToFutureAdapter as the future's debug label.
        return "AePreCapture"
    }

    /**
     * Builds a new instance for the wrapped Type through ConstructorConstructor.
     */
    public override fun construct(): Any = ConstructorConstructor.m(wrapped as Type)

    public override fun d(scope: P) {
        val wrapped = wrapped as BufferCaptureStrategy
        // Passes the value from h() on the wrapped strategy to the scope's e.
        scope.e(wrapped.h())
    }

    @Throws(RemoteException::class)
    public override fun e(
        listener: l,
        index: Int,
    ) {
        listener.S((wrapped as E0).c, index)
    }
}
