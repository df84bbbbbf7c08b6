/*
 * a(seed) writes the seed straight into c.a. b() calls c.b(limit + 1), since b is always 1, and
 * returns true when the result is at least limit.
 */
package ly.img.android.pesdk.backend.random;

import org.jetbrains.annotations.NotNull;

public final class b implements f {

    public final int a;
    public final int b;
    @NotNull
    public final d c;

    public b(final int limit) {
        this.a = limit;
        this.b = 1;
        this.c = new d(0);
    }

    @Override
    public void a(final long seed) {
        this.c.a = seed;
    }

    public boolean b() {
        return c.b(a + b) >= a;
    }
}
