package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * Maps state-event names to handlers, grouped by the thread they run on; the keys are fixed when
 * the class loads.
 */
public final class E implements ly.img.android.pesdk.backend.model.CallProvider {

    public static final C a = new C();
    public static final D b = new D();
    /**
     * TreeMap keeps the event-name keys in sorted order, so iterating over them gives the same
     * order every run.
     */
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> c = new TreeMap<>();
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> d = new TreeMap<>();
    /**
     * Nothing is ever added to this map, so no worker-thread calls are registered.
     */
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> e = new TreeMap<>();

    public static final ly.img.android.pesdk.backend.layer.LayerStateBinder f = new ly.img.android.pesdk.backend.layer.LayerStateBinder(2);

    static {
        // Event names are written as "Class.CONSTANT" strings; a typo means the handler is never
        // matched.
        c.put("EditorShowState.LAYER_TOUCH_END", new ly.img.android.pesdk.backend.layer.FrameShowCallback(2));
        c.put("TextLayerSettings.CONFIG", new ly.img.android.pesdk.backend.layer.EditorStateBinder(2));

        d.put("EditorShowState.LAYER_DOUBLE_TAPPED", new ly.img.android.pesdk.backend.layer.BackgroundStateBinder(2));
        d.put("HistoryState.HISTORY_CREATED", new ly.img.android.pesdk.backend.layer.FrameResetCallback(2));
        d.put("HistoryState.REDO", new ly.img.android.pesdk.backend.layer.FrameResetCallback(2));
        d.put("HistoryState.UNDO", new ly.img.android.pesdk.backend.layer.FrameResetCallback(2));
        d.put("LayerListSettings.LAYER_LIST", new ly.img.android.pesdk.backend.layer.FocusEnableCallback(2));
        d.put("LayerListSettings.SELECTED_LAYER", new ly.img.android.pesdk.backend.layer.FrameHideCallback(2));
        d.put("UiStateMenu.TOOL_STACK_CHANGED", new ly.img.android.pesdk.backend.layer.FrameRefreshCallback(2));
    }

    @NonNull
    @Override
    public final Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getSynchronyCalls() {
        return c;
    }

    @NonNull
    @Override
    public final Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getMainThreadCalls() {
        return d;
    }

    @NonNull
    @Override
    public final Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getWorkerThreadCalls() {
        return e;
    }

    @NonNull
    @Override
    public final ly.img.android.pesdk.backend.model.CallProvider.StateCall getInitCall() {
        return f;
    }

}
