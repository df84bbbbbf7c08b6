package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * Event binding for the focus operation: four synchronous handlers and a mode 0 initial call.
 */
public final class t implements ly.img.android.pesdk.backend.model.CallProvider {
    @Override
    @NonNull
    public final ly.img.android.pesdk.backend.model.CallProvider.StateCall getInitCall (){
        return d;
    }

    @Override
    @NonNull
    public final Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getMainThreadCalls (){
        return b;
    }

    @Override
    @NonNull
    public final Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getSynchronyCalls (){
        return a;
    }

    @Override
    @NonNull
    public final Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getWorkerThreadCalls (){
        return c;
    }

    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> a;
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> b;
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> c;
    public static final s d;
    static{
        final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> synchronyMap = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        // Each handler is a mode 0 callback that flags the focus operation dirty unconditionally.
        synchronyMap.put("FocusSettings.GRADIENT_RADIUS", new o(0));
        synchronyMap.put("FocusSettings.INTENSITY", new p(0));
        synchronyMap.put("FocusSettings.MODE", new q());
        synchronyMap.put("FocusSettings.POSITION", new r(0));
        a = synchronyMap;
        // Empty non-null maps keep the NonNull getter contract.
        b = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        c = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        // Mode 0 selects s's focus branch; other modes would cast the operation to a panel or
        // button.
        d =  new s(0);
    }
}
