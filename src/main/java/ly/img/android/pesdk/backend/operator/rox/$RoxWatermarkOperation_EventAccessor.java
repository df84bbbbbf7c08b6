/*
 * The four getters only return static fields, so every instance exposes one shared set: the
 * synchronous map, two empty maps and the init object. All of them are created in the static block
 * when the class first initialises, and nothing here changes them afterwards.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * Event binding for the watermark operation: four synchronous handlers keyed by setting name, no
 * main or worker thread handlers, and a mode 0 initial call.
 */
public final class $RoxWatermarkOperation_EventAccessor implements ly.img.android.pesdk.backend.model.CallProvider {
    /**
     * One init object for all instances.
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

    @Override
    @NonNull
    public final Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getSynchronyCalls (){
        // Returns the map itself, so a caller that adds an entry changes it for every instance.
        return synchronyCalls;
    }

    @Override
    @NonNull
    public final Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getWorkerThreadCalls (){
        return workerThreadCalls;
    }

    /**
     * Keys are event names; a TreeMap keeps them in sorted order, so iteration order does not
     * depend on insertion order.
     */
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> synchronyCalls;
    /**
     * This class adds no entry.
     */
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> mainThreadCalls;
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> workerThreadCalls;
    /**
     * Typed as W here; getInitCall returns it as a StateCall.
     */
    public static final W initCall;
    static{
        // A put with a key already present would replace that handler, so each of the four keys
        // maps to exactly one call.
        final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> synchronyMap = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        // Handlers here come from other packages and are built with explicit modes; the mode
        // decides which branch they run, so changing it changes behaviour.
        synchronyMap.put("WatermarkSettings.ALIGNMENT", new ly.img.android.pesdk.backend.operator.graphics.RoxWatermarkLayoutAction(0));
        // IMAGE and SIZE likewise each get a separate RoxWatermarkDirtyAction, so the two classes
        // split the four keys evenly.
        synchronyMap.put("WatermarkSettings.IMAGE", new ly.img.android.pesdk.backend.operator.graphics.RoxWatermarkDirtyAction());
        synchronyMap.put("WatermarkSettings.INSET", new ly.img.android.pesdk.backend.operator.graphics.RoxWatermarkLayoutAction(0));
        synchronyMap.put("WatermarkSettings.SIZE", new ly.img.android.pesdk.backend.operator.graphics.RoxWatermarkDirtyAction());
        synchronyCalls = synchronyMap;
        // Empty but non-null maps, so callers of the NonNull getters never receive null.
        mainThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        workerThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        // Mode 0 selects the watermark branch of W; another mode would cast the operation to a
        // panel and fail.
        initCall = new W(0);
    }
}
