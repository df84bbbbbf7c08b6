/*
 * Static table telling the state system which StateCall the clarity operation runs for each event:
 * one synchronous entry, nothing for the main or worker thread, and an init call. The tables are
 * created once when the class initialises and are shared by all instances.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * Event binding for the clarity operation: one synchronous clarity handler and a mode 0 initial
 * call.
 */
public final class $RoxClarityOperation_EventAccessor implements ly.img.android.pesdk.backend.model.CallProvider {
    /**
     * The same object on every call.
     */
    @Override
    @NonNull
    public final ly.img.android.pesdk.backend.model.CallProvider.StateCall getInitCall (){
        return initCall;
    }

    @Override
    @NonNull
    public final Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getMainThreadCalls (){
        // This class puts no entry into it.
        return mainThreadCalls;
    }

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
     * Keyed by exact event name; a second put on the same key would replace the first handler.
     */
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> synchronyCalls;
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> mainThreadCalls;
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> workerThreadCalls;
    public static final e initCall;
    static{
        // The static initializer runs once, before any getter can return these fields.
        final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> synchronyMap = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        // Mode 0 casts to the clarity operation, which is what this binding is registered with.
        synchronyMap.put("ColorAdjustmentSettings.CLARITY", new d(0));
        synchronyCalls = synchronyMap;
        // Empty rather than null, so the NonNull getters can return them as they are.
        mainThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        workerThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        // Mode 0 selects the clarity branch, which tests the event before flagging dirty.
        initCall = new e(0);
    }
}
