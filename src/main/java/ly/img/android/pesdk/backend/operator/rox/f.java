package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * Event binding for the clarity operation: one synchronous clarity handler and a mode 0 initial
 * call.
 */
public final class f implements ly.img.android.pesdk.backend.model.d {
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
    public static final e d;
    static{
        final TreeMap<String, ly.img.android.pesdk.backend.model.d.a> synchronyMap = new TreeMap<String, ly.img.android.pesdk.backend.model.d.a>();
        // Mode 0 casts to the clarity operation, which is what this binding is registered with.
        synchronyMap.put("ColorAdjustmentSettings.CLARITY", new d(0));
        a = synchronyMap;
        b = new TreeMap<String, ly.img.android.pesdk.backend.model.d.a>();
        c = new TreeMap<String, ly.img.android.pesdk.backend.model.d.a>();
        // Mode 0 selects the clarity branch, which tests the event before flagging dirty.
        d = new e(0);
    }
}
