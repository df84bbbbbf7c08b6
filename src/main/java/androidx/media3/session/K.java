/*
 * Holds one object and uses it per interface. For a navigation parent it calls S with the held
 * tabs controller. For a player listener it reports the r and s values of the held Q2 state. For
 * WebRTC stats it turns the report into a JSON string via E.b and resolves the held Promise with
 * it.
 */
package androidx.media3.session;

import com.facebook.react.bridge.Promise;

import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;

public final class K implements androidx.media3.common.util.r.a, RTCStatsCollectorCallback,
        com.reactnativenavigation.utils.i {
    public final Object a;

    public K(Object obj) {
        this.a = obj;
    }

    @Override
    public final Object a(Object obj) {
        com.reactnativenavigation.viewcontrollers.parent.c parent = (com.reactnativenavigation.viewcontrollers.parent.c) obj;
        com.reactnativenavigation.viewcontrollers.bottomtabs.f tabs = (com.reactnativenavigation.viewcontrollers.bottomtabs.f) this.a;
        // getClass() forces a NullPointerException here if the held tabs object is null, before it
        // reaches S.
        tabs.getClass();
        return parent.S(tabs);
    }

    @Override
    public final void invoke(Object obj) {
        androidx.media3.common.F.c listener = (androidx.media3.common.F.c) obj;
        Q2 state = (Q2) this.a;
        listener.h(state.r, state.s);
    }

    @Override
    public final void onStatsDelivered(RTCStatsReport report) {
        String json = com.oney.WebRTCModule.E.b(report);
        ((Promise) this.a).resolve(json);
    }
}
