/*
 * Registers, once at class load, the state-event calls for the two color pipette keys in a static
 * main-thread map, and exposes them through the CallProvider getters together with an init call.
 * The synchrony and worker-thread maps stay empty. Every getter returns the shared static map
 * itself, not a copy, so all instances see one common table and a change made through any of them
 * shows up in all the others.
 */
package ly.img.android.pesdk.ui.viewholder;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.ColorPipetteStateListener;
import ly.img.android.pesdk.backend.model.state.HistoryCreatedCall;
import ly.img.android.pesdk.backend.model.state.HistorySourceCall;

/**
 * State event calls for the color pipette position and smooth color, dispatched on the main thread.
 */
public final class ColorPipetteCalls implements CallProvider {
    public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls;
    public static final ColorPipetteStateListener initCall;

    static {
        // Keys are plain strings looked up in a TreeMap, so an event name must match exactly to
        // find its call; each key maps to exactly one call object.
        mainThreadCalls.put("ColorPipetteState.POSITION", new HistoryCreatedCall(2));
        mainThreadCalls.put("ColorPipetteState.SMOOTH_COLOR", new HistorySourceCall(2));
        workerThreadCalls = new TreeMap<>();
        initCall = new ColorPipetteStateListener(2);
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
