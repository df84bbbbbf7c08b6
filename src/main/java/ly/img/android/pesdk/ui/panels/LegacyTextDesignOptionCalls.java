/*
 * Static registry that maps state event names to the StateCall objects a
 * LegacyTextDesignOptionToolPanel reacts to. The calls are split into main-thread, synchronous and
 * worker-thread tables, plus an init call. The tables are filled once in the static initializer,
 * and every getter returns the same shared map, so all instances see any later change. The
 * worker-thread table stays empty here.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.operator.rox.b;
import ly.img.android.pesdk.backend.operator.rox.d;
import ly.img.android.pesdk.backend.operator.rox.e;
import ly.img.android.pesdk.backend.operator.rox.g;
import ly.img.android.pesdk.backend.operator.rox.i;
import ly.img.android.pesdk.backend.operator.rox.k;
import ly.img.android.pesdk.backend.operator.rox.l;
import ly.img.android.pesdk.backend.operator.rox.m;
import ly.img.android.pesdk.backend.operator.rox.o;
import ly.img.android.pesdk.backend.operator.rox.p;

/**
 * Default {@link CallProvider} implementation for the {@link LegacyTextDesignOptionToolPanel}.
 *
 * @see CallProvider
 * @see LegacyTextDesignOptionToolPanel
 */
public final class LegacyTextDesignOptionCalls implements CallProvider {
    /**
     * Keys are "Class.EVENT" strings that the TreeMap keeps sorted; a second put with the same key
     * replaces the earlier call.
     */
    public static final TreeMap<String, StateCall> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, StateCall> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, StateCall> workerThreadCalls = new TreeMap<>();
    public static final g initCall = new g(1);
    /**
     * Not registered under any event key; LegacyTextDesignAttachCall schedules it directly.
     */
    public static final LegacyTextDesignVisibilityListener configCall = new LegacyTextDesignVisibilityListener();
    public static final LegacyTextDesignSaveListener layerTouchCall = new LegacyTextDesignSaveListener();

    static {

        // Each key gets a fresh instance built with argument 1; here the one-letter classes are
        // handled only through the StateCall interface.
        mainThreadCalls.put("EditorShowState.LAYER_DOUBLE_TAPPED", new l(1));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", new m(1));
        mainThreadCalls.put("HistoryState.REDO", new o(1));
        mainThreadCalls.put("HistoryState.UNDO", new p(1));
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", new b(1));
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", new d(1));
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", new e(1));

        // These two events go in the synchrony table rather than the main-thread one; the CONFIG
        // key is also registered by TextDesignCalls with a different call.
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", new i(1));
        synchronyCalls.put("TextDesignLayerSettings.CONFIG", new k(1));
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
