/*
 * Applies media request b to the owning L1's player, readies it to play, and then reports
 * completion for caller d. An idle player (state 1) is prepared when command 2 is allowed, and an
 * ended one (state 4) gets Y() when command 4 is allowed. play() is called only when c is true and
 * command 1 is allowed.
 */
package androidx.media3.session;

import android.util.SparseBooleanArray;

public final class K1 implements Runnable {
    public final L1$a a_5;
    public final j1.e b;
    public final boolean c;
    public final j1.d d;

    public K1(L1$a a_5, j1.e b, boolean c, j1.d d) {
        this.a_5 = a_5;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    @Override
    public final void run() {
        L1 owner = this.a_5.val$c;
        U2 playerWrapper = owner.g.s_2;
        P2.f(playerWrapper, this.b);
        int playbackState = playerWrapper.getPlaybackState();
        if (playbackState == 1) {
            if (playerWrapper.r(2)) {
                playerWrapper.prepare();
            }
        } else if (playbackState == 4 && playerWrapper.r(4)) {
            playerWrapper.Y();
        }
        boolean playWhenReady = this.c;
        if (playWhenReady && playerWrapper.r(1)) {
            playerWrapper.play();
        }

        SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
        for (int command : new int[]{31, 2}) {
            androidx.media3.common.util.a.f(!false);
            sparseBooleanArray.append(command, true);
        }
        if (playWhenReady) {
            androidx.media3.common.util.a.f(!false);
            sparseBooleanArray.append(1, true);
        }

        Object commands = androidx.media3.common.F.a.b;
        androidx.media3.common.util.a.f(!false);
        j1.d callback = this.d;
        // Completion is handed to owner.g.q only after the player calls above have returned.
        owner.g.q(callback);
    }
}
