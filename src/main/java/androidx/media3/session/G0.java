/*
 * Replaces a live session's custom item list (n_2) with the held list and recomputes the derived
 * list o from it, session.p and session.s_2. The controller listener gets f() only when the
 * derived list changed. z0 is then attached with the held int a_5 to a future built from b3(-6).
 * Nothing happens when session.m() is false.
 */
package androidx.media3.session;

import android.os.Looper;

import com.google.common.collect.ImmutableList;

import java.util.Objects;

public final class G0 implements O0.a {
    public final int a_5;
    public final ImmutableList b_3;

    public G0(int a_5, ImmutableList b_3) {
        this.a_5 = a_5;
        this.b_3 = b_3;
    }

    @Override
    public final void b(E0 session) {
        if (session.m()) {
            ImmutableList<b> previousItems = session.o;
            ImmutableList items = this.b_3;
            session.n_2 = ImmutableList.copyOf(items);
            // Equality is judged on the derived list, since it also depends on session.p and
            // session.s_2. New raw items that yield the same derived list fire no f().
            session.o = b.a(items, session.p, session.s_2);
            boolean equals = Objects.equals(session.o, previousItems);

            r rVar = session.i();
            rVar.getClass();
            // Asserts the listener is used on the looper of rVar.e.
            androidx.media3.common.util.a.f(Looper.myLooper() == rVar.e.getLooper());
            r.a listener = rVar.d_3;
            Objects.requireNonNull(listener);
            com.google.common.util.concurrent.l future = com.google.common.util.concurrent.j.c(new b3(-6));
            if (!equals) {
                listener.f();
            }
            future.addListener(new z0(session, future, this.a_5), com.google.common.util.concurrent.p.a());
        }
    }
}
