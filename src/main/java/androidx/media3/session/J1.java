/*
 * Sets the playback speed of the held L1's player to b when a caller's command runs; the caller is
 * ignored.
 */
package androidx.media3.session;

public final class J1 implements L1.g {
    public final L1 a;
    public final float b;

    public J1(L1 a, float b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public final void b(j1.d caller) {
        this.a.g.s_2.setPlaybackSpeed(this.b);
    }
}
