/*
 * Future source for switching external-flash AE mode: attachCompleter posts an F1 task carrying
 * the enable flag and the completer to P1's executor, then returns a debug tag.
 */
package androidx.camera.camera2.internal;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class C1 implements CallbackToFutureAdapter.b {
    public final P1 a;
    public final boolean b;

    public C1(P1 control, boolean enable) {
        a = control;
        b = enable;
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.a completer) {
        P1 control = a;
        control.getClass();
        F1 task = new F1(control, b, completer);
        control.b.execute(task);
        return "enableExternalFlashAeMode";
    }
}
