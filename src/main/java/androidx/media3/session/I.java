/*
 * Reports the held index b together with the d_3 and e values of the held Q2 state to each player
 * listener it is invoked on.
 */
package androidx.media3.session;

public final class I implements androidx.media3.common.util.r.a {
    public final Q2 a;
    public final Integer b;

    public I(Q2 state, Integer index) {
        this.a = state;
        this.b = index;
    }

    @Override
    public final void invoke(Object obj) {
        androidx.media3.common.F.c listener = (androidx.media3.common.F.c) obj;
        Q2 state = this.a;
        listener.t(this.b, state.d_3, state.e);
    }
}
