/*
 * Registers one worker-thread reaction, to EditorShowState.IMAGE_RECT, and uses a
 * RoxLoadIdleAction as the init call. The synchronous and main-thread tables stay empty, and the
 * getters hand back these static tables directly.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.CallProvider.StateCall;

public final class RoxImageRectCalls implements CallProvider {

    public final static TreeMap<String, StateCall> synchronyCalls = new TreeMap<>();


    public final static TreeMap<String, StateCall> mainThreadCalls = new TreeMap<>();


    public final static TreeMap<String, StateCall> workerThreadCalls = new TreeMap<>();

    static {
        // RoxLoadAction kind 0 casts the caller to RoxLoadOperation and calls loadSource only when
        // isInit is false. Each rect event therefore reloads the source.
        workerThreadCalls.put("EditorShowState.IMAGE_RECT", new RoxLoadAction(0));
    }

    /**
     * Kind 0 of RoxLoadIdleAction calls nothing on the operation, so initialising through this
     * provider starts no load.
     */
    public final static RoxLoadIdleAction initCall = new RoxLoadIdleAction(0);


    @Override
    @NonNull
    public Map<String, StateCall> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, StateCall> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, StateCall> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public StateCall getInitCall() {
        return initCall;
    }

}
