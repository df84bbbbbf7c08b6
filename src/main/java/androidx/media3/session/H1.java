/*
 * Seeks the player of the held L1 to position b when a caller's command runs; the caller argument
 * is not used.
 */
package androidx.media3.session;

public final class H1 implements L1.g {
    public final L1 a;
    public final long b;

    public H1(L1 a, long b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public final void b(j1.d caller) {
        this.a.g.s_2.seekTo(this.b);
    }
}
