package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * Event binding for the adjust operation: one synchronous handler for the preview dirty event plus
 * a mode 0 initial call.
 */
public final class c implements ly.img.android.pesdk.backend.model.CallProvider {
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
    public static final b d;
    static{
        final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> synchronyMap = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        // Unconditional handler used when the event is already known from the key.
        synchronyMap.put("ColorAdjustmentSettings.PREVIEW_DIRTY", new ly.img.android.pesdk.backend.operator.rox.a());
        a = synchronyMap;
        // Empty non-null maps keep the NonNull getter contract.
        b = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        c = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        // Mode 0 selects the adjust branch, which checks the event before flagging dirty.
        d = new b(0);
    }
}
