/*
 * Adapter whose single target a_5 is read as a different type by each callback. attachCompleter
 * stores a camera's release completer. b applies a session connection result to a media controller
 * and finishes the connection handshake. c answers a library-root request by building a
 * recent-items root. onSuccess starts a topic sync when two checks pass and no sync is running.
 */
package androidx.camera.camera2.internal;

import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.media3.common.util.s;
import androidx.media3.session.M2;
import androidx.media3.session.c3;
import androidx.media3.session.d3;
import androidx.media3.session.r;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belvomex.CaptureSdkTurboModule;

import java.util.Collections;
import java.util.List;

public final class D implements CallbackToFutureAdapter.b, androidx.media3.session.O0.a, M2.e, OnSuccessListener,
        CaptureSdkTurboModule.c {
    // Holds the object the active interface works on; its type depends on that interface.
    public final Object a_5;

    public D(Object target) {
        a_5 = target;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.a completer) {
        Camera2CameraImpl camera = (Camera2CameraImpl) this.a_5;
        // Only one completer may ever be stored; the check fails if p is already set, which
        // matches the release future being built only once.
        androidx.core.util.e.f("Camera can only be released once, so release completer should be null on creation.",
                camera.p == null);
        camera.p = completer;
        return "Release[camera=" + camera + "]";
    }

    @Override
    public void b(androidx.media3.session.E0 controller) {
        // A repeat connection result calls i().b() and returns without touching the controller's
        // state.
        if (controller.v != null) {
            s.d("MCImplBase",
                    "Cannot be notified about the connection result many times. Probably a bug or malicious app.");
            controller.i().b();
            return;
        }
        androidx.media3.session.h state = (androidx.media3.session.h) this.a_5;
        // Copies the binder, commands and extras from state; s_2 is then derived from q and r, and
        // o combines s_2 with n_2 and p.
        controller.v = state.c;
        controller.p = state.e;
        controller.q = state.f;
        controller.r = state.g;
        androidx.media3.common.F.a commands = androidx.media3.session.E0.b(controller.q, controller.r);
        controller.s_2 = commands;
        controller.n_2 = state.k;
        controller.o = androidx.media3.session.b.a(controller.n_2, controller.p, commands);
        controller.m = state.j;
        // Linking to the binder's death lets the controller learn when the session process dies; a
        // RemoteException means the binder is already dead, so the connection is ended the same
        // way as a duplicate result.
        try {
            IBinder binder = state.c.asBinder();
            androidx.media3.session.u0 deathRecipient = controller.g;
            binder.linkToDeath(deathRecipient, 0);
        } catch (RemoteException e) {
            controller.i().b();
            return;
        }
        d3 token = controller.e_3.a;
        // The connected token keeps the original token's a and d and takes the remaining fields
        // from state.
        controller.k = new c3(token.a, state.a_5, state.b_3, token.d, state.c, state.h);
        r connection = controller.i();
        connection.getClass();
        // These checks require the call to run on the connection's looper and g to be unset;
        // setting g afterwards makes a second completion fail the check.
        androidx.media3.common.util.a.f(Looper.myLooper() == connection.e.getLooper());
        androidx.media3.common.util.a.f(!connection.g);
        connection.g = true;
        androidx.media3.session.u handler = connection.h;
        handler.j = true;
        r pending = handler.i;
        // If handler.i holds a pending r, it is passed to l now that j marks the handler as ready.
        if (pending != null) {
            handler.l(pending);
            return;
        }
    }

    @Override
    public Object c(androidx.media3.session.t1 session, androidx.media3.session.j1.d controller, int index) {
        androidx.media3.session.t1 librarySession = (androidx.media3.session.X0) session;
        androidx.media3.session.P0 params = (androidx.media3.session.P0) this.a_5;
        if (params != null) {
            librarySession.getClass();
            // A root is built only when params.b is set and t1.j accepts the controller; every
            // other case goes to t(controller).
            if (params.b && androidx.media3.session.t1.j(controller)) {
                com.google.common.util.concurrent.l result;
                // When h.m is null, the result carries error code -6 instead of a root item.
                if (librarySession.h.m != null) {
                    androidx.media3.common.w.c.a clippingBuilder = new androidx.media3.common.w.c.a();
                    ImmutableMap.of();
                    ImmutableList.of();
                    List emptyList = Collections.EMPTY_LIST;
                    ImmutableList.of();
                    androidx.media3.common.w.f.a liveBuilder = new androidx.media3.common.w.f.a();
                    androidx.media3.common.w.h requestMetadata = androidx.media3.common.w.h.d;
                    androidx.media3.common.A.a metadataBuilder = new androidx.media3.common.A.a();
                    // The metadata flags q and r are set to true and false before the root item is
                    // built.
                    metadataBuilder.q = Boolean.TRUE;
                    metadataBuilder.r = Boolean.FALSE;
                    androidx.media3.common.A metadata = new androidx.media3.common.A(metadataBuilder);
                    androidx.media3.common.w rootItem = new androidx.media3.common.w("androidx.media3.session.recent.root",
                            new androidx.media3.common.w.d(clippingBuilder), null, new androidx.media3.common.w.f(liveBuilder),
                            metadata, requestMetadata);
                    // o.c is applied to the root before it goes into a future from j.c, stamped
                    // with SystemClock.elapsedRealtime().
                    androidx.media3.session.o.c(rootItem);
                    result = com.google.common.util.concurrent.j.c(new androidx.media3.session.o<>(0,
                            SystemClock.elapsedRealtime(), params, null, rootItem, 2));
                } else {
                    result = com.google.common.util.concurrent.j.c(androidx.media3.session.o.b(-6));
                }
                return result;
            }
        }
        librarySession.t(controller);
        throw null;
    }

    @Override
    public void onSuccess(Object value) {
        FirebaseMessaging messaging = (FirebaseMessaging) this.a_5;
        com.google.firebase.messaging.H topics = (com.google.firebase.messaging.H) value;
        // A sync through f(0) starts only when both checks pass and topics.g, read under the
        // topics lock, shows no sync in progress.
        if (messaging.g.a() && topics.h.a() != null) {
            boolean syncing;
            synchronized (topics) {
                syncing = topics.g;
            }
            if (!syncing) {
                topics.f(0L);
                return;
            }
        }
    }
}
