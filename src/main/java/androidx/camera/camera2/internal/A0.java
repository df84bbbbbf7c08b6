/*
 * Adapter whose single stored target is cast to a different type by each callback, so only the
 * callback that matches the target's actual type may be invoked.
 */
package androidx.camera.camera2.internal;

import androidx.camera.video.internal.audio.AudioSource;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.media3.common.util.r;
import androidx.media3.session.Q2;

public final class A0 implements androidx.camera.core.impl.utils.futures.a, CallbackToFutureAdapter.b, r.a {
    // Holds an m0.g, an AudioSource or a Q2, depending on the interface in use.
    public final Object a;

    public A0(Object target) {
        a = target;
    }

    @Override
    public com.google.common.util.concurrent.n apply(Object input) {
        Void v = (Void) input;
        // Builds a new future from P1's E1 callback; the Void input carries nothing and is
        // ignored.
        P1 control = ((m0.g) a).a.h;
        control.getClass();
        return CallbackToFutureAdapter.a(new E1(control));
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.a completer) {
        AudioSource audioSource = (AudioSource) a;
        // Release work runs on the audio source's own executor, and h receives the completer so it
        // can settle the returned future from there.
        audioSource.a.execute(new androidx.camera.video.internal.audio.h(audioSource, completer));
        return "AudioSource-release";
    }

    @Override
    public void invoke(Object listener) {
        ((androidx.media3.common.F.c) listener).e(((Q2) a).i_2);
    }
}
