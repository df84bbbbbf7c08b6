/*
 * Inserts items c into the owning L1's player, then reports completion for caller d through
 * owner.g.q. Index -1 goes to C0 and any other index goes to w0 with that index.
 */
package androidx.media3.session;

import android.util.SparseBooleanArray;

import java.util.List;

public final class M1 implements Runnable {
    public final N1 a_5;
    public final int b;
    public final List c;
    public final j1.d d;

    public M1(N1 a_5, int b, List c, j1.d d) {
        this.a_5 = a_5;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    @Override
    public final void run() {
        L1 owner = this.a_5.c;
        int index = this.b;
        List items = this.c;

        // -1 appends to the end of the playlist
        if (index == -1) {
            owner.g.s_2.C0(items);
        } else {
            owner.g.s_2.w0(index, items);
        }

        t1 controller = owner.g;
        new SparseBooleanArray().append(20, true);
        Object commands = androidx.media3.common.F.a.b;
        controller.q(this.d);
    }
}
