/*
 * Static registry of the state calls a StickerOptionToolPanel reacts to: twelve main-thread
 * entries, two synchronous ones, an empty worker table, an init call and two extra shared calls.
 * The tables are filled once in the static initializer, and every getter returns these same maps,
 * so all provider instances share them. Of the entries, only the REDO one is shown here: an
 * IndexedToolCall of kind 0, which refreshes the panel's history toggles from HistoryState and
 * then animates its seek bar.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.decoder.sound.AudioSourceStickerCall;
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionCall;
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionUpdateCall;
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayerCall;
import ly.img.android.pesdk.backend.decoder.sound.AudioSourceMuteCall;
import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.operator.graphics.RoxVideoStopAction;
import ly.img.android.pesdk.backend.operator.graphics.RoxVideoExportDoneDirtyAction;
import ly.img.android.pesdk.backend.operator.graphics.RoxVideoExportDoneAction;
import ly.img.android.pesdk.backend.operator.graphics.RoxVideoResumeAction;
import ly.img.android.pesdk.backend.operator.graphics.RoxSharpnessAction;
import ly.img.android.pesdk.backend.operator.graphics.RoxVideoListChangedAction;
import ly.img.android.pesdk.backend.operator.graphics.RoxSharpnessDirtyAction;
import ly.img.android.pesdk.backend.operator.graphics.RoxVideoSourceAction;
import ly.img.android.pesdk.backend.operator.graphics.RoxVideoStartAction;

/**
 * Default {@link CallProvider} implementation for the {@link StickerOptionToolPanel}.
 *
 * @see CallProvider
 * @see StickerOptionToolPanel
 */
public final class StickerOptionCalls implements CallProvider {
    /**
     * Keys are "Class.EVENT" strings that the TreeMap keeps sorted; a repeated key replaces the
     * earlier call.
     */
    public static final TreeMap<String, StateCall> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, StateCall> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, StateCall> workerThreadCalls = new TreeMap<>();
    public static final AudioSourceStickerCall initCall = new AudioSourceStickerCall(2);
    /**
     * StickerOptionAttachCall schedules attachCall directly; selectionCall is not registered under
     * any key in this class.
     */
    public static final p attachCall = new p();
    public static final r selectionCall = new r();

    static {
        // Entries are built with argument 1 or 2 depending on the class, with one new instance per
        // key.
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", new RoxSharpnessAction(1));
        // Kind 0 selects the sticker branch of IndexedToolCall; any other kind would cast the
        // target to CancelButton and throw ClassCastException for this panel.
        mainThreadCalls.put("HistoryState.REDO", new IndexedToolCall(0));
        mainThreadCalls.put("HistoryState.UNDO", new RoxVideoStartAction(1));
        mainThreadCalls.put("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED", new RoxVideoStopAction(1));
        mainThreadCalls.put("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED", new RoxVideoExportDoneDirtyAction(1));
        mainThreadCalls.put("ImageStickerLayerSettings.CONFIG", new RoxVideoResumeAction(1));
        mainThreadCalls.put("ImageStickerLayerSettings.REMOVE_BACKGROUND", new RoxVideoListChangedAction(1));
        mainThreadCalls.put("ImageStickerLayerSettings.SpriteLayer.COLORIZE_COLOR", new RoxVideoExportDoneAction(1));
        mainThreadCalls.put("ImageStickerLayerSettings.SpriteLayer.SOLID_COLOR", new RoxVideoSourceAction(1));
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", new AudioCompositionCall(2));
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", new AudioCompositionUpdateCall(2));
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", new AudioSourcePlayerCall(2));

        // These two events go in the synchrony table; RESELECTED_LAYER is registered only here,
        // not in the main-thread table.
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", new AudioSourceMuteCall(2));
        synchronyCalls.put("LayerListSettings.RESELECTED_LAYER", new RoxSharpnessDirtyAction(1));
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
