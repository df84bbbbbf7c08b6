/*
 * The state system reads four fixed values from any instance: three event maps and one init call.
 * All are static and created when the class initialises, so instances differ in nothing.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * Event binding for the crop mask operation: synchronous handlers for export start and aspect
 * change, plus a mode 0 initial call.
 */
public final class $RoxCropMaskOperation_EventAccessor implements ly.img.android.pesdk.backend.model.CallProvider {
    /**
     * The same init object serves every instance of this accessor.
     */
    @Override
    @NonNull
    public final ly.img.android.pesdk.backend.model.CallProvider.StateCall getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public final Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getMainThreadCalls() {
        return mainThreadCalls;
    }

    /**
     * Returns the static map itself, so callers share one instance and could modify it.
     */
    @Override
    @NonNull
    public final Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getSynchronyCalls() {
        return synchronyCalls;
    }

    /**
     * The worker-thread map for this operation, which this class leaves empty.
     */
    @Override
    @NonNull
    public final Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    /**
     * TreeMap orders keys by string, so "ProgressState.EXPORT_START" sorts before
     * "TransformSettings.ASPECT" whatever the put order.
     */
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> synchronyCalls;
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> mainThreadCalls;
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> workerThreadCalls;
    /**
     * Declared with its concrete type; getInitCall widens it to StateCall.
     */
    public static final i initCall;

    static {
        // Filled locally and only then stored in the final field.
        TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> synchronyMap = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        // Mode 0 selects g's crop mask branch.
        synchronyMap.put("ProgressState.EXPORT_START", new g(0));
        synchronyMap.put("TransformSettings.ASPECT", new h());
        synchronyCalls = synchronyMap;
        // Empty non-null maps keep the NonNull getter contract.
        mainThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        workerThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        // Initial call checks for aspect or export start before flagging dirty.
        initCall = new i(0);
    }
}
