/*
 * Keeps the focus operation's event table for the state system in static fields shared by every
 * instance. It holds synchronous handlers for gradient radius, intensity, mode and position,
 * nothing for the main or worker thread, and one init call, all filled once by the static block at
 * class initialization.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * Event binding for the focus operation: four synchronous handlers and a mode 0 initial call.
 */
public final class $RoxFocusOperation_EventAccessor implements ly.img.android.pesdk.backend.model.CallProvider {
    /**
     * Every instance returns the one static initCall.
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
     * The static map is returned as is, so changes made by a caller reach every user.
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
     * Sorted by key, so iteration gives GRADIENT_RADIUS, INTENSITY, MODE, POSITION, the same order
     * they are put in.
     */
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> synchronyCalls;
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> mainThreadCalls;
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> workerThreadCalls;
    public static final s initCall;
    static{
        // Filled locally and then published through the final field.
        final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> synchronyMap = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        // Each handler is a mode 0 callback that flags the focus operation dirty unconditionally.
        synchronyMap.put("FocusSettings.GRADIENT_RADIUS", new o(0));
        synchronyMap.put("FocusSettings.INTENSITY", new p(0));
        synchronyMap.put("FocusSettings.MODE", new q());
        synchronyMap.put("FocusSettings.POSITION", new r(0));
        synchronyCalls = synchronyMap;
        // Empty non-null maps keep the NonNull getter contract.
        mainThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        workerThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        // Mode 0 selects s's focus branch; other modes would cast the operation to a panel or
        // button.
        initCall =  new s(0);
    }
}
