/*
 * Holds an event value and a boolean, and forwards both to the listener's C method when invoked.
 */
package androidx.media3.exoplayer.analytics;

public final class V implements androidx.media3.common.util.r.a {

    public final b.a a;
    public final boolean b;

    public V(b.a eventTime, boolean value) {
        this.a = eventTime;
        this.b = value;
    }

    @Override
    public final void invoke(Object obj) {
        ((b) obj).C(this.a, this.b);
    }
}
