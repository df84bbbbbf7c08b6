package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.decoder.sound.StickerInitCall;
import ly.img.android.pesdk.backend.decoder.sound.StickerLayerListCall;
import ly.img.android.pesdk.backend.decoder.sound.StickerSelectedLayerCall;
import ly.img.android.pesdk.backend.decoder.sound.StickerToolStackCall;
import ly.img.android.pesdk.backend.decoder.sound.StickerTouchEndCall;
import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.operator.graphics.StickerBgRemovalSupportedCall;
import ly.img.android.pesdk.backend.operator.graphics.StickerBgRemovalUnsupportedCall;
import ly.img.android.pesdk.backend.operator.graphics.StickerColorizeColorCall;
import ly.img.android.pesdk.backend.operator.graphics.StickerConfigCall;
import ly.img.android.pesdk.backend.operator.graphics.StickerHistoryCreatedCall;
import ly.img.android.pesdk.backend.operator.graphics.StickerRemoveBackgroundCall;
import ly.img.android.pesdk.backend.operator.graphics.StickerReselectedLayerCall;
import ly.img.android.pesdk.backend.operator.graphics.StickerSolidColorCall;
import ly.img.android.pesdk.backend.operator.graphics.StickerUndoCall;

/**
 * Default {@link CallProvider} implementation for the {@link StickerOptionToolPanel}.
 *
 * @see CallProvider
 * @see StickerOptionToolPanel
 */
public final class StickerOptionCalls implements CallProvider {
    /**
     * Event keys mapped to the main-thread calls of StickerOptionToolPanel, in sorted key order.
     */
    public static final TreeMap<String, StateCall> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, StateCall> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, StateCall> workerThreadCalls = new TreeMap<>();
    /**
     * The argument 2 selects a different variant of the init call than 1.
     */
    public static final StickerInitCall initCall = new StickerInitCall(2);
    /**
     * Shared callback scheduled by StickerOptionAttachCall.
     */
    public static final StickerOptionVisibilityListener attachCall = new StickerOptionVisibilityListener();
    public static final ToolPanelSaveListener selectionCall = new ToolPanelSaveListener();

    static {
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", new StickerHistoryCreatedCall(1));
        // REDO uses IndexedToolCall kind 0, which updates the history toggles and animates the
        // seek bar.
        mainThreadCalls.put("HistoryState.REDO", new IndexedToolCall(0));
        mainThreadCalls.put("HistoryState.UNDO", new StickerUndoCall(1));
        // The supported, unsupported and remove events are all needed so the background removal
        // item matches the sticker.
        mainThreadCalls.put("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED", new StickerBgRemovalSupportedCall(1));
        mainThreadCalls.put("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED", new StickerBgRemovalUnsupportedCall(1));
        mainThreadCalls.put("ImageStickerLayerSettings.CONFIG", new StickerConfigCall(1));
        mainThreadCalls.put("ImageStickerLayerSettings.REMOVE_BACKGROUND", new StickerRemoveBackgroundCall(1));
        // Nested key: SpriteLayer events are registered under their enclosing settings name.
        mainThreadCalls.put("ImageStickerLayerSettings.SpriteLayer.COLORIZE_COLOR", new StickerColorizeColorCall(1));
        mainThreadCalls.put("ImageStickerLayerSettings.SpriteLayer.SOLID_COLOR", new StickerSolidColorCall(1));
        // Calls from the sound package take 2 as their variant argument, while the graphics ones
        // take 1.
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", new StickerLayerListCall(2));
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", new StickerSelectedLayerCall(2));
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", new StickerToolStackCall(2));

        // Touch end and reselection are handled synchronously, before any main-thread calls are
        // posted.
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", new StickerTouchEndCall(2));
        synchronyCalls.put("LayerListSettings.RESELECTED_LAYER", new StickerReselectedLayerCall(1));
    }

    /**
     * The static maps are shared, not copied.
     */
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
