/*
 * Static registry with a single synchronous entry for TextDesignLayerSettings.CONFIG, empty
 * main-thread and worker-thread tables, and a shared init call. The tables are filled once in the
 * static initializer, and every getter returns the same map instance.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.decoder.sound.AudioSourceInitCall;
import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.operator.graphics.RoxWatermarkLayoutAction;

/**
 * {@link CallProvider} implementation that reacts to text design layer config changes.
 *
 * @see CallProvider
 */
public final class TextDesignCalls implements CallProvider {
    public static final TreeMap<String, StateCall> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, StateCall> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, StateCall> workerThreadCalls = new TreeMap<>();
    public static final RoxWatermarkLayoutAction initCall = new RoxWatermarkLayoutAction(1);

    static {
        // This is the only registered key; LegacyTextDesignOptionCalls also registers it in its
        // synchrony table, with a different call.
        synchronyCalls.put("TextDesignLayerSettings.CONFIG", new AudioSourceInitCall(2));
    }

    @NonNull
    @Override
    public Map<String, StateCall> getMainThreadCalls() { return mainThreadCalls; }

    @NonNull
    @Override
    public Map<String, StateCall> getSynchronyCalls() { return synchronyCalls; }

    @NonNull
    @Override
    public Map<String, StateCall> getWorkerThreadCalls() { return workerThreadCalls; }

    @NonNull
    @Override
    public StateCall getInitCall() { return initCall; }
}
