/*
 * Supplies a CallProvider for transform events. Only the main-thread table b is filled, with the
 * two TransformSettings keys in the static block, and a and c stay empty. d is returned as the
 * init call. As in the other providers, the getters hand out the static maps themselves, so every
 * instance shares them.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

public final class F implements ly.img.android.pesdk.backend.model.CallProvider {

    /**
     * Nothing is put into this table, so getSynchronyCalls yields an empty map unless a caller
     * adds entries to the returned map.
     */
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> a = new TreeMap<>();
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> b = new TreeMap<>();
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> c = new TreeMap<>();

    public static final ly.img.android.pesdk.backend.layer.TransformUpdateCallback d = new ly.img.android.pesdk.backend.layer.TransformUpdateCallback(1);

    static {
        b.put("TransformSettings.ASPECT", new ly.img.android.pesdk.backend.layer.OverlayTransformCallback(1));
        b.put("TransformSettings.HORIZONTAL_FLIP", new ly.img.android.pesdk.backend.layer.TransformRefreshCallback(1));
    }

    @NonNull
    @Override
    public final Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getSynchronyCalls() {
        return a;
    }

    @NonNull
    @Override
    public final Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getMainThreadCalls() {
        return b;
    }

    @NonNull
    @Override
    public final Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getWorkerThreadCalls() {
        return c;
    }

    @NonNull
    @Override
    public final ly.img.android.pesdk.backend.model.CallProvider.StateCall getInitCall() {
        return d;
    }

}
