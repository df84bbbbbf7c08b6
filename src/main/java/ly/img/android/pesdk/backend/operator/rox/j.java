package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * Event binding for the crop mask operation: synchronous handlers for export start and aspect
 * change, plus a mode 0 initial call.
 */
public final class j implements ly.img.android.pesdk.backend.model.CallProvider {
    @Override
    @NonNull
    public final ly.img.android.pesdk.backend.model.CallProvider.StateCall getInitCall() {
        return d;
    }

    @Override
    @NonNull
    public final Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getMainThreadCalls() {
        return b;
    }

    @Override
    @NonNull
    public final Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getSynchronyCalls() {
        return a;
    }

    @Override
    @NonNull
    public final Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getWorkerThreadCalls() {
        return c;
    }

    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> a;
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> b;
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> c;
    public static final i d;

    static {
        TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> synchronyMap = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        // Mode 0 selects g's crop mask branch.
        synchronyMap.put("ProgressState.EXPORT_START", new g(0));
        synchronyMap.put("TransformSettings.ASPECT", new h());
        a = synchronyMap;
        // Empty non-null maps keep the NonNull getter contract.
        b = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        c = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
        // Initial call checks for aspect or export start before flagging dirty.
        d = new i(0);
    }
}
