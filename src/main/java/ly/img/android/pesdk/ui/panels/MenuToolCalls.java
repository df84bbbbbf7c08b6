/*
 * Static registry of the state calls a MenuToolPanel reacts to: ten main-thread event entries,
 * empty synchrony and worker-thread tables, an init call and a separate visibilityCall. The maps
 * are filled once in the static initializer. The getters return these same shared instances, so
 * every instance of this provider exposes identical tables.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.operator.graphics.MenuToolBgRemovalSupportedCall;
import ly.img.android.pesdk.backend.operator.graphics.MenuToolBgRemovalUnsupportedCall;
import ly.img.android.pesdk.backend.operator.graphics.MenuToolHistoryCreatedCall;
import ly.img.android.pesdk.backend.operator.graphics.MenuToolInitCall;
import ly.img.android.pesdk.backend.operator.graphics.MenuToolMuteStateCall;
import ly.img.android.pesdk.backend.operator.graphics.MenuToolRedoCall;
import ly.img.android.pesdk.backend.operator.graphics.MenuToolRemoveBackgroundCall;
import ly.img.android.pesdk.backend.operator.graphics.MenuToolToolStackCall;
import ly.img.android.pesdk.backend.operator.graphics.MenuToolUndoCall;
import ly.img.android.pesdk.backend.operator.graphics.MenuToolVideoStartCall;
import ly.img.android.pesdk.backend.operator.graphics.MenuToolVideoStopCall;

/**
 * Default {@link CallProvider} implementation for the {@link MenuToolPanel}.
 *
 * @see CallProvider
 * @see MenuToolPanel
 */
public final class MenuToolCalls implements CallProvider {
    /**
     * Event keys are "Class.EVENT" strings that the TreeMap keeps sorted; a second put with the
     * same key replaces the first.
     */
    public static final TreeMap<String, StateCall> mainThreadCalls = new TreeMap<>();
    /**
     * Both this table and the worker table stay empty, so a MenuToolPanel gets no synchronous or
     * worker-thread calls from this provider.
     */
    public static final TreeMap<String, StateCall> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, StateCall> workerThreadCalls = new TreeMap<>();
    public static final MenuToolInitCall initCall = new MenuToolInitCall(1);
    /**
     * Not keyed by any event; MenuToolAttachCall schedules it directly. It makes the panel view
     * VISIBLE only when UiStateMenu's active panel is that same panel, and INVISIBLE otherwise.
     */
    public static final MenuToolVisibilityCall visibilityCall = new MenuToolVisibilityCall();

    static {
        // Every entry is a new instance built with argument 1, one per key, and all of them sit in
        // the main-thread table.
        mainThreadCalls.put("BackgroundRemovalSettings.REMOVE_BACKGROUND", new MenuToolRemoveBackgroundCall(1));
        mainThreadCalls.put("BackgroundRemovalState.IS_SUPPORTED", new MenuToolBgRemovalSupportedCall(1));
        mainThreadCalls.put("BackgroundRemovalState.IS_UNSUPPORTED", new MenuToolBgRemovalUnsupportedCall(1));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", new MenuToolHistoryCreatedCall(1));
        mainThreadCalls.put("HistoryState.REDO", new MenuToolRedoCall(1));
        mainThreadCalls.put("HistoryState.UNDO", new MenuToolUndoCall(1));
        mainThreadCalls.put("TrimSettings.MUTE_STATE", new MenuToolMuteStateCall(1));
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", new MenuToolToolStackCall(1));
        mainThreadCalls.put("VideoState.VIDEO_START", new MenuToolVideoStartCall(1));
        mainThreadCalls.put("VideoState.VIDEO_STOP", new MenuToolVideoStopCall(1));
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
