/*
 * Passes the held index b and value a to the N method of each player listener it is invoked on.
 */
package androidx.media3.session;

public final class L implements androidx.media3.common.util.r.a {
    public final androidx.media3.common.w a;
    public final Integer b;

    public L(androidx.media3.common.w value, Integer index) {
        this.a = value;
        this.b = index;
    }

    @Override
    public final void invoke(Object obj) {
        ((androidx.media3.common.F.c) obj).N(this.b, this.a);
    }
}
