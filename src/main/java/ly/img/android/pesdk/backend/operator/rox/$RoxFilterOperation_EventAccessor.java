/*
 * Answers the state system's four CallProvider questions for the filter operation from static
 * fields: the two filter events in synchronyCalls, empty maps for the main and worker threads, and
 * one init call. Nothing is computed per call, because the static block builds everything once.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * Event binding for the filter operation: synchronous handlers for filter and intensity, plus a
 * mode 0 initial call.
 */
public final class $RoxFilterOperation_EventAccessor implements ly.img.android.pesdk.backend.model.CallProvider {
    /**
     * The same init call on every invocation.
     */
    @Override
    @NonNull
    public final ly.img.android.pesdk.backend.model.CallProvider.StateCall getInitCall (){
        return initCall;
    }

    @Override
    @NonNull
    public final Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getMainThreadCalls (){
        return mainThreadCalls;
    }

    /**
     * No copy is made, so every caller sees, and could change, the same TreeMap.
     */
    @Override
    @NonNull
    public final Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getSynchronyCalls (){
        return synchronyCalls;
    }

    @Override
    @NonNull
    public final Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getWorkerThreadCalls (){
        return workerThreadCalls;
    }

    /**
     * A lookup needs the exact key text, e.g. "FilterSettings.INTENSITY";
     * "filterSettings.intensity" would find nothing, since TreeMap compares strings
     * case-sensitively.
     */
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> synchronyCalls;
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> mainThreadCalls;
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> workerThreadCalls;
    public static final m initCall;
    static{
        // Built as a local and assigned once it holds both entries.
        final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> synchronyMap = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        // k and l are both built with mode 0, so each flags the filter operation dirty
        // unconditionally.
        synchronyMap.put("FilterSettings.FILTER", new k(0));
        // Two distinct handler objects, one per key; no handler is shared between entries.
        synchronyMap.put("FilterSettings.INTENSITY", new l(0));
        synchronyCalls = synchronyMap;
        // Empty non-null maps keep the NonNull getter contract.
        mainThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        workerThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        // Mode 0 selects the filter branch, which checks the event before flagging dirty.
        initCall = new m(0);
    }
}
