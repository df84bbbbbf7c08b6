/*
 * Wires EditorShowState.PREVIEW_DIRTY to a synchronous RoxScreenDirtyAction and uses a
 * RoxPreviewDirtyAction as the init call; the worker and main-thread tables are empty. The event
 * call flags the screen operation dirty every time, while the init call checks the PREVIEW_DIRTY
 * flag first.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.CallProvider.StateCall;

public final class RoxPreviewDirtyCalls implements CallProvider {

    public final static TreeMap<String, StateCall> synchronyCalls = new TreeMap<>();

    static {
        synchronyCalls.put("EditorShowState.PREVIEW_DIRTY", new RoxScreenDirtyAction(0));
    }

    public final static TreeMap<String, StateCall> mainThreadCalls = new TreeMap<>();

    public final static TreeMap<String, StateCall> workerThreadCalls = new TreeMap<>();

    /**
     * Kind 0 casts the caller to RoxScreenOperation, so the object initialised through this
     * provider must be one.
     */
    public final static RoxPreviewDirtyAction initCall = new RoxPreviewDirtyAction(0);


    @NonNull
    @Override
    public Map<String, StateCall> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, StateCall> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, StateCall> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public StateCall getInitCall() {
        return initCall;
    }
}
