/*
 * Reports the held index b with the session's m.s flag to each player listener; the flag is read
 * at invoke time, not when the object is built.
 */
package androidx.media3.session;

public final class N implements androidx.media3.common.util.r.a {
    public final E0 a;
    public final int b;

    public N(E0 session, int index) {
        this.a = session;
        this.b = index;
    }

    @Override
    public final void invoke(Object obj) {
        androidx.media3.common.F.c listener = (androidx.media3.common.F.c) obj;
        boolean flag = this.a.m.s;
        listener.h(this.b, flag);
    }
}
