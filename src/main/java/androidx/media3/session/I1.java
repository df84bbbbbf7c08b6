/*
 * Calls P.G on the player of the held L1 session when a caller's command runs, ignoring the
 * caller.
 */
package androidx.media3.session;

public final class I1 implements L1.g {
    public final L1 a;

    public I1(L1 a) {
        this.a = a;
    }

    @Override
    public final void b(j1.d caller) {
        U2 player = this.a.g.s_2;
        androidx.media3.common.util.P.G(player);
    }
}
