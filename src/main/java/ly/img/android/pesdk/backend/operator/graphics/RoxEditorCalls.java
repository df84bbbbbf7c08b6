/*
 * Maps editor state event names to the StateCall objects that react to them, for use through the
 * CallProvider interface. Every entry goes into the synchronous table, which the static
 * initializer fills once with five events. The main-thread and worker-thread tables stay empty,
 * and initCall is a separate single instance. The getters return the shared static maps
 * themselves, so every instance exposes the same tables, and a change made through one instance is
 * seen by all of them.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.CallProvider.StateCall;

public final class RoxEditorCalls implements CallProvider {

    /**
     * Keys have the form Owner.EVENT, and TreeMap keeps them sorted. A second put with the same
     * key would replace the earlier call.
     */
    public final static TreeMap<String, StateCall> synchronyCalls = new TreeMap<>();

    static {

        // EditorShowState
        // -----------------------------------------------------------------------------------------

        synchronyCalls.put(
                "EditorShowState.CANVAS_MODE",
                new LayerCombineCall(0)
        );

        // HistoryState
        // -----------------------------------------------------------------------------------------

        synchronyCalls.put(
                "HistoryState.HISTORY_CREATED",
                new MenuToolPanelObserver(0)
        );

        // LayerListSettings
        // -----------------------------------------------------------------------------------------

        synchronyCalls.put(
                "LayerListSettings.LAYER_LIST",
                new PanelRefreshAction(0)
        );

        synchronyCalls.put(
                "LayerListSettings.PREVIEW_DIRTY",
                new PanelShowAction(0)
        );

        // TransformSettings
        // -----------------------------------------------------------------------------------------

        synchronyCalls.put("TransformSettings.TRANSFORMATION", new PanelHideAction(0));
    }


    public final static TreeMap<String, StateCall> mainThreadCalls = new TreeMap<>();


    public final static TreeMap<String, StateCall> workerThreadCalls = new TreeMap<>();


    /**
     * Kept apart from the three maps; getInitCall hands out this one shared instance.
     */
    public final static LayerButtonObserver initCall = new LayerButtonObserver(0);

    @NonNull
    @Override
    public Map<String, StateCall> getSynchronyCalls() {
        // Returns the live static map, not a copy. Any change made to it affects every instance of
        // this provider.
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, StateCall> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, StateCall> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public StateCall getInitCall() {
        return initCall;
    }
}
