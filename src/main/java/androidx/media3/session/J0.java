/*
 * Serves two callbacks with its two held objects. For a live session it applies new session
 * commands (a_5) and new player commands (b_3). For a finished Task it forwards the messaging
 * object, intent and task to i.b. The session path updates p, q, s_2 and o only as far as their
 * inputs changed. It then fires at most three notifications: a code-13 event on session.h, then
 * k(), then f() on the controller listener.
 */
package androidx.media3.session;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;

public final class J0 implements O0.a, OnCompleteListener {
    public final Object a_5;
    public final Object b_3;

    public J0(Object first, Object second) {
        this.a_5 = first;
        this.b_3 = second;
    }

    @Override
    public final void b(E0 session) {
        if (session.m()) {
            androidx.media3.common.F.a newCommands = (androidx.media3.common.F.a) this.b_3;
            boolean commandsUnchanged = androidx.media3.common.util.P.a(session.q, newCommands);
            Y2 newSessionCommands = (Y2) this.a_5;
            boolean sessionCommandsUnchanged = androidx.media3.common.util.P.a(session.p, newSessionCommands);
            // With neither command set changed, the method returns without touching state or
            // firing any event.
            if (!commandsUnchanged || !sessionCommandsUnchanged) {
                session.p = newSessionCommands;
                boolean intersectedChanged;
                if (!commandsUnchanged) {
                    session.q = newCommands;
                    androidx.media3.common.F.a previousIntersected = session.s_2;
                    // The effective set s_2 is the new commands combined with session.r by E0.b,
                    // so a change in q does not always change s_2.
                    session.s_2 = E0.b(newCommands, session.r);
                    intersectedChanged = !session.s_2.equals(previousIntersected);
                } else {
                    intersectedChanged = false;
                }
                boolean buttonsChanged;
                // Buttons are rebuilt only when one of their inputs changed, either the session
                // commands or the effective player commands.
                if (sessionCommandsUnchanged && !intersectedChanged) {
                    buttonsChanged = false;
                } else {
                    ImmutableList<b> previousButtons = session.o;
                    session.o = b.a(session.n_2, newSessionCommands, session.s_2);
                    buttonsChanged = !session.o.equals(previousButtons);
                }
                // The order is fixed: effective commands first, then session commands, then
                // buttons. Listeners thus see the new command sets before the button update.
                if (intersectedChanged) {
                    androidx.camera.camera2.internal.I2 event = new androidx.camera.camera2.internal.I2(session);
                    session.h.f(13, event);
                }
                if (!sessionCommandsUnchanged) {
                    r rVar = session.i();
                    rVar.getClass();
                    androidx.media3.common.util.a.f(Looper.myLooper() == rVar.e.getLooper());
                    rVar.d_3.k();
                }
                if (buttonsChanged) {
                    r rVar = session.i();
                    rVar.getClass();
                    androidx.media3.common.util.a.f(Looper.myLooper() == rVar.e.getLooper());
                    rVar.d_3.f();
                }
            }
        }
    }

    @Override
    public final void onComplete(Task completedTask) {
        com.google.firebase.messaging.i.b((com.google.firebase.messaging.i) this.a_5, (Intent) this.b_3, completedTask);
    }
}
