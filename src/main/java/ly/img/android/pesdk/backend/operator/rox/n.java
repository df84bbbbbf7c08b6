package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * Event binding for the filter operation: synchronous handlers for filter and intensity, plus a
 * mode 0 initial call.
 */
public final class n implements ly.img.android.pesdk.backend.model.CallProvider {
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
    public static final m d;
    static{
        final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> synchronyMap = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        // k and l are both built with mode 0, so each flags the filter operation dirty
        // unconditionally.
        synchronyMap.put("FilterSettings.FILTER", new k(0));
        synchronyMap.put("FilterSettings.INTENSITY", new l(0));
        a = synchronyMap;
        // Empty non-null maps keep the NonNull getter contract.
        b = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        c = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        // Mode 0 selects the filter branch, which checks the event before flagging dirty.
        d = new m(0);
    }
}
