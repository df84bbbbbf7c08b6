/*
 * Registers a single synchronous reaction, to ColorAdjustmentSettings.SHARPNESS, and uses a
 * RoxSharpnessAction as the init call; the worker and main-thread maps stay empty. Both calls use
 * kind 0, so both target a RoxSharpnessOperation. The event entry flags it dirty every time, while
 * the init call does so only when the sharpness flag is enabled.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.CallProvider.StateCall;

public final class RoxSharpnessCalls implements CallProvider {

    public final static TreeMap<String, StateCall> synchronyCalls = new TreeMap<>();

    static {
        // ColorAdjustmentSettings
        // ---------------------------------------------------------------------------------------------------

        synchronyCalls.put("ColorAdjustmentSettings.SHARPNESS", new RoxSharpnessDirtyAction(0));
    }

    public final static TreeMap<String, StateCall> mainThreadCalls = new TreeMap<>();

    public final static TreeMap<String, StateCall> workerThreadCalls = new TreeMap<>();

    /**
     * Declared as RoxSharpnessAction here, but getInitCall returns it as a plain StateCall.
     */
    public final static RoxSharpnessAction initCall = new RoxSharpnessAction(0);


    @NonNull
    @Override
    public Map<String, StateCall> getSynchronyCalls() {
        // Returns the static map itself, which all instances share.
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
