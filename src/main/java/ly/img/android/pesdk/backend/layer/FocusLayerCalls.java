/*
 * Wires focus-layer reactions to named state events. A transformation change runs synchronously,
 * while four FocusSettings changes run on the main thread, each mapped to kind 0 of a different
 * callback class. The worker-thread table stays empty, and EditorStateBinder of kind 0 is the init
 * call.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;

public final class FocusLayerCalls implements CallProvider {
    public static final EditorStateBinder initCall;
    public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls;
    public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls;

    @Override
    @NonNull
    public final Map<String, CallProvider.StateCall> getSynchronyCalls() {
        return synchronyCalls;
    }

    static {
        // synchronyCalls exists here because its declaration initializer runs before this static
        // block.
        synchronyCalls.put("EditorShowState.TRANSFORMATION", new FocusShowCallback(0));
        mainThreadCalls = new TreeMap<>();
        mainThreadCalls.put("FocusSettings.GRADIENT_RADIUS", new ViewStateBinder(0));
        // Kind 0 of each shown class targets FocusUILayer: intensity refreshes the layer, mode
        // calls showFocusArea(false) unless NO_FOCUS and then refreshes, and position calls
        // showFocusArea(true).
        mainThreadCalls.put("FocusSettings.INTENSITY", new FocusHistoryCallback(0));
        mainThreadCalls.put("FocusSettings.MODE", new FocusResetCallback(0));
        mainThreadCalls.put("FocusSettings.POSITION", new FocusEnableCallback(0));
        workerThreadCalls = new TreeMap<>();
        initCall = new EditorStateBinder(0);
    }

    @Override
    @NonNull
    public final Map<String, CallProvider.StateCall> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public final Map<String, CallProvider.StateCall> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @Override
    @NonNull
    public final CallProvider.StateCall getInitCall() {
        return initCall;
    }
}
