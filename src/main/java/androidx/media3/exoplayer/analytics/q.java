/*
 * Acts as an empty analytics listener event and as a lookup for the nearest bottom tabs
 * controller. Given a parent controller, a returns it if it is a bottom tabs controller. Otherwise
 * it passes the controller's k field, null and a new q to q.b from the utils package, so the same
 * test can run again on the next level.
 */
package androidx.media3.exoplayer.analytics;

import androidx.media3.common.util.ListenerSet;

public final class q implements ListenerSet.Event, com.reactnativenavigation.utils.i {
    public q() {
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        ((AnalyticsListener) obj).getClass();
    }

    @Override // com.reactnativenavigation.utils.i
    public Object a(Object obj) {
        com.reactnativenavigation.viewcontrollers.viewcontroller.m controller =
                (com.reactnativenavigation.viewcontrollers.parent.c) obj;
        controller.getClass();
        // Walk up the parents until a bottom tabs controller is found.
        return controller instanceof com.reactnativenavigation.viewcontrollers.bottomtabs.f
                ? (com.reactnativenavigation.viewcontrollers.bottomtabs.f) controller
                : (com.reactnativenavigation.viewcontrollers.bottomtabs.f) com.reactnativenavigation.utils.q.b(controller.k, null, new q());
    }
}
