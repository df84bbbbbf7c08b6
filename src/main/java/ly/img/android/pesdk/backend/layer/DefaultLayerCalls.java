/*
 * Registers the state-event handlers for one layer type through the CallProvider interface. The
 * synchronous table holds a single handler keyed "EditorShowState.IMAGE_RECT", the main-thread and
 * worker-thread tables stay empty, and ImageRectCallback of kind 0 is the init call. All four
 * fields are static, so every instance shares the same maps and the getters return them as they
 * are.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;

public final class DefaultLayerCalls implements CallProvider {
    public static final ImageRectCallback initCall;
    public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls;
    public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls;

    @Override
    @NonNull
    public final Map<String, CallProvider.StateCall> getSynchronyCalls() {
        return synchronyCalls;
    }

    static {
        // synchronyCalls already exists here because its declaration initializer runs before this
        // static block in textual order; the other three fields are only assigned below.
        synchronyCalls.put("EditorShowState.IMAGE_RECT", new TextDesignAction(0));
        mainThreadCalls = new TreeMap<>();
        workerThreadCalls = new TreeMap<>();
        // Kind 0 casts its target to ColorPipetteLayer and positions it only when the IMAGE_RECT
        // event is enabled.
        initCall = new ImageRectCallback(0);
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
