package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * Event binding for the watermark operation: four synchronous handlers keyed by setting name, no
 * main or worker thread handlers, and a mode 0 initial call.
 */
public final class X implements ly.img.android.pesdk.backend.model.d {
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

    /**
     * Keys are event names; a TreeMap keeps them in sorted order, so iteration order does not
     * depend on insertion order.
     */
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.d.a> a;
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.d.a> b;
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.d.a> c;
    public static final W d;
    static{
        final TreeMap<String, ly.img.android.pesdk.backend.model.d.a> synchronyMap = new TreeMap<String, ly.img.android.pesdk.backend.model.d.a>();
        // Handlers here come from other packages and are built with explicit modes; the mode
        // decides which branch they run, so changing it changes behaviour.
        synchronyMap.put("WatermarkSettings.ALIGNMENT", new ly.img.android.pesdk.backend.decoder.sound.f(1));
        synchronyMap.put("WatermarkSettings.IMAGE", new ly.img.android.pesdk.backend.decoder.sound.g(1));
        synchronyMap.put("WatermarkSettings.INSET", new U(0));
        synchronyMap.put("WatermarkSettings.SIZE", new V());
        a = synchronyMap;
        // Empty but non-null maps, so callers of the NonNull getters never receive null.
        b = new TreeMap<String, ly.img.android.pesdk.backend.model.d.a>();
        c = new TreeMap<String, ly.img.android.pesdk.backend.model.d.a>();
        // Mode 0 selects the watermark branch of W; another mode would cast the operation to a
        // panel and fail.
        d = new W(0);
    }
}
