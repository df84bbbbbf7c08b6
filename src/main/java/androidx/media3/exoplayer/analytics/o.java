/*
 * Adapts a stored int and object to two callbacks. As a listener event, it passes the object as an
 * event time, with the int, to the analytics listener's p. As a session callback, it reads the
 * object as an L1, turns the int shuffle mode into a boolean and hands that to the L1's player
 * through y.
 */
package androidx.media3.exoplayer.analytics;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.session.L1;
import androidx.media3.session.U2;
import androidx.media3.session.j1;

public final class o implements ListenerSet.Event, L1.g {
    public final int a;
    public final Object b;

    public o(Object obj, int i) {
        this.a = i;
        this.b = obj;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        ((AnalyticsListener) obj).p((AnalyticsListener.EventTime) this.b, this.a);
    }

    @Override // androidx.media3.session.L1.g
    public final void b(j1.d controllerInfo) {
        U2 player = ((L1) this.b).g.s_2;
        // Static read whose value is not used.
        int staticValue = androidx.media3.session.n.a_5;
        boolean z;
        int shuffleMode = this.a;
        // Modes -1 and 0 give false, and 1 and 2 give true. For example, 2 turns shuffle on, while
        // 5 throws IllegalArgumentException before the player is touched.
        if (shuffleMode != -1 && shuffleMode != 0) {
            z = true;
            if (shuffleMode != 1 && shuffleMode != 2) {
                throw new IllegalArgumentException(android.support.v4.media.c.b(shuffleMode, "Unrecognized ShuffleMode: "));
            }
        } else {
            z = false;
        }
        player.y(z);
    }
}
