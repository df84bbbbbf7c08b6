/*
 * Adapter with two roles. As a future source it posts an E2 task, with the completer and the zoom
 * value, to F2's executor. As a map idle listener it sends the visible region to React Native as
 * an event, along with whether J marked the move as continuous. J is reset to -1 on every idle.
 */
package androidx.camera.camera2.internal;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.google.android.gms.maps.GoogleMap;
import com.rnmaps.maps.MapView;

public final class D2 implements CallbackToFutureAdapter.b, GoogleMap.OnCameraIdleListener {
    // Either an F2 with its zoom value, or a MapView with its GoogleMap.
    public final Object a;
    public final Object b;

    public D2(Object first, Object second) {
        a = first;
        b = second;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.a completer) {
        F2 zoomControl = (F2) a;
        zoomControl.getClass();
        E2 task = new E2(zoomControl, completer, (androidx.camera.core.internal.b) b);
        zoomControl.b.execute(task);
        return "setZoomRatio";
    }

    @Override
    public void onCameraIdle() {
        MapView mapView = (MapView) a;
        // Only a J value of 1 counts as continuous, and the reset means the next idle reports
        // false unless J is set again.
        boolean continuous = 1 == mapView.J;
        mapView.J = -1;
        WritableNativeMap region = com.rnmaps.fabric.event.w.a(((GoogleMap) b).getProjection().getVisibleRegion().latLngBounds,
                continuous);
        int id = mapView.getId();
        com.facebook.react.uimanager.P context = mapView.a0;
        EventDispatcher dispatcher = UIManagerHelper.b(context, id);
        // If no event dispatcher exists for the view's id, the region event is dropped.
        if (dispatcher != null) {
            int surfaceId = UIManagerHelper.d(context);
            dispatcher.h(new com.rnmaps.fabric.event.v(surfaceId, id, region));
        }
    }
}
