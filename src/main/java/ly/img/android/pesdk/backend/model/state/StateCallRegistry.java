/*
 * Supplies a CallProvider whose static tables route event names to the state calls in this
 * package. There is one synchronous entry for reverted transforms, two main-thread entries for
 * flips and rotation, and two worker-thread entries for size changes and new source info. Every
 * instance returns the same static maps and the same init call.
 */
package ly.img.android.pesdk.backend.model.state;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

public final class StateCallRegistry implements ly.img.android.pesdk.backend.model.CallProvider {
    /**
     * Shared callback instance that StateRevertedCall passes to scheduleEvent.
     */
    public static final EditorShowInitCall editorShowInitCall = new EditorShowInitCall();
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> workerThreadCalls = new TreeMap<>();
    public static final EditorStateSync initCall = new EditorStateSync(0);

    static {
        synchronyCalls.put("TransformSettings.STATE_REVERTED", new StateRevertedCall());
        
        mainThreadCalls.put("TransformSettings.HORIZONTAL_FLIP", new TransformFlipCall());
        mainThreadCalls.put("TransformSettings.ROTATION", new EditorTransformStateSync(0));
        
        // Both worker entries use mode 0, so each treats its owner as an EditorShowState and
        // applies the current LoadState.
        workerThreadCalls.put("EditorShowState.CHANGE_SIZE", new EditorShowChangeSizeCall(0));
        workerThreadCalls.put("LoadState.SOURCE_INFO", new LoadSourceInfoCall(0));
        
    }

    @Override
    @NonNull
    public ly.img.android.pesdk.backend.model.CallProvider.StateCall getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
