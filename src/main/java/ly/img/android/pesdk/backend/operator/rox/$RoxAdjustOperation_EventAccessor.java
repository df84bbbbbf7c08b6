/*
 * Tells the state system which calls an adjust operation reacts to: event names map to StateCall
 * objects per thread, plus one init call. All four values are static and built once in the static
 * block when the class loads, so every instance returns the same objects.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * Event binding for the adjust operation: one synchronous handler for the preview dirty event plus
 * a mode 0 initial call.
 */
public final class $RoxAdjustOperation_EventAccessor implements ly.img.android.pesdk.backend.model.CallProvider {
    /**
     * Returned as StateCall, a wider type than the field's own.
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
     * Hands out the static map itself, not a copy, so a change made through it reaches every
     * instance.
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
     * Keys must match exact event names such as "ColorAdjustmentSettings.PREVIEW_DIRTY", and
     * TreeMap keeps them in alphabetical order.
     */
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> synchronyCalls;
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> mainThreadCalls;
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> workerThreadCalls;
    public static final b initCall;
    static{
        // Filled in a local map and published to the final field only once complete.
        final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> synchronyMap = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        // Unconditional handler used when the event is already known from the key.
        synchronyMap.put("ColorAdjustmentSettings.PREVIEW_DIRTY", new ly.img.android.pesdk.backend.operator.rox.a());
        synchronyCalls = synchronyMap;
        // Empty non-null maps keep the NonNull getter contract.
        mainThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        workerThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        // Mode 0 selects the adjust branch, which checks the event before flagging dirty.
        initCall = new b(0);
    }
}
