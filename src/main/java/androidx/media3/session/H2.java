/*
 * Builds a replacement of the controller's items with list a through controller.r. When b is true
 * it passes start index -1 and position -9223372036854775807 (Long.MIN_VALUE + 1). Otherwise it
 * keeps the player's current index z0() and position S().
 */
package androidx.media3.session;

import com.google.common.collect.ImmutableList;

public final class H2 implements M2.e {
    public final ImmutableList a;
    public final boolean b;

    public H2(ImmutableList a, boolean b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public final Object c(t1 controller, j1.d caller, int i) {
        boolean resetPosition = this.b;
        int startIndex = resetPosition ? -1 : controller.s_2.z0();
        // Unset time when the position is reset
        long startPositionMs = resetPosition ? -9223372036854775807L : controller.s_2.S();
        return controller.r(caller, this.a, startIndex, startPositionMs);
    }
}
