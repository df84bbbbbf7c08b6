/*
 * For a session, asks the session's controller r to run a q0 action built on that same controller
 * with the value 1. requireNonNull fails early if i() returns null.
 */
package androidx.media3.session;

import java.util.Objects;

public final class K0 implements O0.a, M2.e {
    @Override
    public final void b(E0 session) {
        r controller = session.i();
        r target = session.i();
        Objects.requireNonNull(target);
        controller.I0(new androidx.camera.camera2.internal.q0(target, 1));
    }

    @Override
    public Object c(t1 mediaControllerImplLegacy, j1.d caller, int i) {
        ((X0) mediaControllerImplLegacy).t(caller);
        throw null;
    }
}
