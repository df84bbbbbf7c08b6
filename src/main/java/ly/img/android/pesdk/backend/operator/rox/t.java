package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * Event binding for the focus operation: four synchronous handlers and a mode 0 initial call.
 */
public final class t implements ly.img.android.pesdk.backend.model.d {
    @Override
    @NonNull
    public final ly.img.android.pesdk.backend.model.d.a getInitCall (){
        return d;
    }

    @Override
    @NonNull
    public final Map<String, ly.img.android.pesdk.backend.model.d.a> getMainThreadCalls (){
        return b;
    }

    @Override
    @NonNull
    public final Map<String, ly.img.android.pesdk.backend.model.d.a> getSynchronyCalls (){
        return a;
    }

    @Override
    @NonNull
    public final Map<String, ly.img.android.pesdk.backend.model.d.a> getWorkerThreadCalls (){
        return c;
    }

    public static final TreeMap<String, ly.img.android.pesdk.backend.model.d.a> a;
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.d.a> b;
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.d.a> c;
    public static final s d;
    static{
        final TreeMap<String, ly.img.android.pesdk.backend.model.d.a> synchronyMap = new TreeMap<String, ly.img.android.pesdk.backend.model.d.a>();
        // Each handler is a mode 0 callback that flags the focus operation dirty unconditionally.
        synchronyMap.put("FocusSettings.GRADIENT_RADIUS", new o(0));
        synchronyMap.put("FocusSettings.INTENSITY", new p(0));
        synchronyMap.put("FocusSettings.MODE", new q());
        synchronyMap.put("FocusSettings.POSITION", new r(0));
        a = synchronyMap;
        // Empty non-null maps keep the NonNull getter contract.
        b = new TreeMap<String, ly.img.android.pesdk.backend.model.d.a>();
        c = new TreeMap<String, ly.img.android.pesdk.backend.model.d.a>();
        // Mode 0 selects s's focus branch; other modes would cast the operation to a panel or
        // button.
        d =  new s(0);
    }
}
