package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * Event binding for the clarity operation: one synchronous clarity handler and a mode 0 initial
 * call.
 */
public final class f implements ly.img.android.pesdk.backend.model.CallProvider {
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
    public static final e d;
    static{
        final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> synchronyMap = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        // Mode 0 casts to the clarity operation, which is what this binding is registered with.
        synchronyMap.put("ColorAdjustmentSettings.CLARITY", new d(0));
        a = synchronyMap;
        b = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        c = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        // Mode 0 selects the clarity branch, which tests the event before flagging dirty.
        d = new e(0);
    }
}
