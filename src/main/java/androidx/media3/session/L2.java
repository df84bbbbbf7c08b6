/*
 * Applies operation b to the controller's player with caller c and list d, and does nothing once
 * controller.i() is true, so queued work is dropped after that point.
 */
package androidx.media3.session;

import java.util.List;

public final class L2 implements Runnable {
    public final t1 a;
    public final M2.c b;
    public final j1.d c;
    public final List d;

    public L2(t1 a, M2.c b, j1.d c, List d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    @Override
    public final void run() {
        t1 controller = this.a;
        if (!controller.i()) {
            U2 player = controller.s_2;
            this.b.a(player, this.c, this.d);
        }
    }
}
