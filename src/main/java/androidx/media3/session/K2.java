/*
 * Applies operation b with argument c to the controller's player, and skips it entirely once
 * controller.i() is true.
 */
package androidx.media3.session;

public final class K2 implements Runnable {
    public final t1 a;
    public final M2.d b;
    public final j1.e c;

    public K2(t1 a, M2.d b, j1.e c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final void run() {
        t1 controller = this.a;
        if (!controller.i()) {
            U2 player = controller.s_2;
            this.b.a(player, this.c);
        }
    }
}
