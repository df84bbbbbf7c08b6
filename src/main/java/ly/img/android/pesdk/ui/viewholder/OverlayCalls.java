/*
 * Builds, once at class load, a static table that maps the overlay intensity key to one call
 * object for main-thread dispatch. It exposes that table with empty synchrony and worker-thread
 * tables and a separate init call. Each getter returns the shared static map itself, so all
 * instances read and could alter the same entries.
 */
package ly.img.android.pesdk.ui.viewholder;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.BrushStateListener;
import ly.img.android.pesdk.backend.model.state.OverlayStateListener;

/**
 * State event calls for the overlay intensity, dispatched on the main thread.
 */
public final class OverlayCalls implements CallProvider {
    public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls;
    public static final BrushStateListener initCall;

    static {
        // This is the only registered key; events under any other name have no main-thread call
        // here.
        mainThreadCalls.put("OverlaySettings.INTENSITY", new OverlayStateListener(2));
        workerThreadCalls = new TreeMap<>();
        initCall = new BrushStateListener(2);
    }

    @Override
    @NonNull
    public final CallProvider.StateCall getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public final Map<String, CallProvider.StateCall> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public final Map<String, CallProvider.StateCall> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public final Map<String, CallProvider.StateCall> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
