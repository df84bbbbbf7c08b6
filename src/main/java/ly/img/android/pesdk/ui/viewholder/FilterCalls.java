/*
 * Builds, once at class load, a static table that maps the filter intensity key to one call object
 * for main-thread dispatch. It hands that table out together with empty synchrony and
 * worker-thread tables and an init call. All getters return the shared static maps themselves, so
 * every instance reads the same entries.
 */
package ly.img.android.pesdk.ui.viewholder;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.AdjustmentPanelStateListener;
import ly.img.android.pesdk.backend.model.state.LoadStateReadyListener;

/**
 * State event calls for the filter intensity, dispatched on the main thread.
 */
public final class FilterCalls implements CallProvider {
    public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls;
    public static final LoadStateReadyListener initCall;

    static {
        // This is the only registered key; any other event name finds no main-thread call in this
        // provider.
        mainThreadCalls.put("FilterSettings.INTENSITY", new AdjustmentPanelStateListener(2));
        workerThreadCalls = new TreeMap<>();
        // The init call is built with 1, while the intensity entry gets 2; both values are passed
        // through as they stand.
        initCall = new LoadStateReadyListener(1);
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
