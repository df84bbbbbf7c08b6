/*
 * Callback adapter whose mode a and target b choose the behaviour. accept with mode 1 passes the
 * stored Surface to a U2, and any other mode sends a Flushable through the stored EnvelopeSender.
 * attachCompleter asks a camera, on the camera's executor, whether MeteringRepeating is attached.
 */
package androidx.camera.camera2.internal;

import android.view.Surface;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.media3.session.U2;

import com.stripe.stripeterminal.io.sentry.EnvelopeSender;
import com.stripe.stripeterminal.io.sentry.hints.Flushable;
import com.stripe.stripeterminal.io.sentry.util.HintUtils;

import java.util.concurrent.RejectedExecutionException;

public final class C implements CallbackToFutureAdapter.b, androidx.media3.common.util.k, HintUtils.SentryConsumer {
    // Selects which behaviour accept() runs.
    public final int a;
    public final Object b;

    public C(Object target, int mode) {
        a = mode;
        b = target;
    }

    @Override
    public void accept(Object value) {
        switch (a) {
            case 1:
                ((U2) value).f((Surface) b);
                return;
            default:
                EnvelopeSender.b((EnvelopeSender) b, (Flushable) value);
                return;
        }
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.a completer) {
        Camera2CameraImpl camera = (Camera2CameraImpl) b;
        camera.getClass();
        try {
            camera.c_3.execute(new G(0, camera, completer));
        } catch (RejectedExecutionException e) {
            // When the camera executor has shut down, the future fails at once instead of being
            // left without a result.
            completer.d(new RuntimeException("Unable to check if MeteringRepeating is attached. Camera executor shut down."));
        }
        return "isMeteringRepeatingAttached";
    }
}
