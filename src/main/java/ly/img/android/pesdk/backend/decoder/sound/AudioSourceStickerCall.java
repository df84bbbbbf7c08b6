/*
 * A StateCall dispatching on id. Id 0 resumes an AudioSourcePlayer, and id 1 updates a
 * RoxVideoCompositionOperation's audio playback. Any other id reacts to whichever sticker,
 * history, layer and menu events the state handler reports as enabled, handing panel updates to
 * the main thread.
 */
package ly.img.android.pesdk.backend.decoder.sound;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.backend.operator.graphics.RoxVideoCompositionOperation;
import ly.img.android.pesdk.ui.panels.StickerOptionApplyRunnable;
import ly.img.android.pesdk.ui.panels.StickerOptionAttachCall;
import ly.img.android.pesdk.ui.panels.StickerOptionCalls;
import ly.img.android.pesdk.ui.panels.StickerOptionCloseRunnable;
import ly.img.android.pesdk.ui.panels.StickerOptionHistoryUpdate;
import ly.img.android.pesdk.ui.panels.StickerOptionOpenRunnable;
import ly.img.android.pesdk.ui.panels.StickerOptionRefreshRunnable;
import ly.img.android.pesdk.ui.panels.StickerOptionResetRunnable;
import ly.img.android.pesdk.ui.panels.StickerOptionSyncRunnable;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class AudioSourceStickerCall implements CallProvider.StateCall {

  public final int id;

  public AudioSourceStickerCall(int id) {
    this.id = id;
  }

  @Override
  public final void invoke(StateEventListener stateHandler, Object obj, boolean immediately) {
    switch (id) {
      case 0:
        $AudioSourcePlayer_EventAccessor.resume(stateHandler, obj, immediately);
        break;
      case 1:
        RoxVideoCompositionOperation _stateObject = (RoxVideoCompositionOperation) obj;

        _stateObject.updateAudioPlayback(false);
        break;
      default:
        // The checks below are independent, so one invoke can trigger several updates, handed to
        // ThreadUtils.runOnMainThread in the order written.
        StickerOptionToolPanel _stateObject1 = (StickerOptionToolPanel) obj;

        // Either background-removal support event leads to StickerOptionOpenRunnable.
        if (stateHandler.isEnabled("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED") || stateHandler.isEnabled("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED")) {
          ThreadUtils.runOnMainThread(new StickerOptionOpenRunnable(_stateObject1));
        }
        if (stateHandler.isEnabled("ImageStickerLayerSettings.REMOVE_BACKGROUND")) {
          ThreadUtils.runOnMainThread(new StickerOptionCloseRunnable(_stateObject1));
        }
        // An undo or redo also matches the check further down, so it queues both the history
        // update and the apply runnable, in that order; HISTORY_CREATED queues only the history
        // update.
        if (stateHandler.isEnabled("HistoryState.UNDO") || stateHandler.isEnabled("HistoryState.REDO") || stateHandler.isEnabled("HistoryState.HISTORY_CREATED")) {
          ThreadUtils.runOnMainThread(new StickerOptionHistoryUpdate(stateHandler, _stateObject1));
        }
        // A change to the layer list or to the selected layer resyncs the panel.
        if (stateHandler.isEnabled("LayerListSettings.LAYER_LIST") || stateHandler.isEnabled("LayerListSettings.SELECTED_LAYER")) {
          ThreadUtils.runOnMainThread(new StickerOptionSyncRunnable(_stateObject1));
        }
        if (stateHandler.isEnabled("UiStateMenu.TOOL_STACK_CHANGED")) {
          // This runnable, like the history update, receives the state handler as well as the
          // panel.
          ThreadUtils.runOnMainThread(new StickerOptionAttachCall(stateHandler, _stateObject1));
        }
        if (stateHandler.isEnabled("HistoryState.REDO") || stateHandler.isEnabled("HistoryState.UNDO")) {
          ThreadUtils.runOnMainThread(new StickerOptionApplyRunnable(_stateObject1));
        }
        if (stateHandler.isEnabled("ImageStickerLayerSettings.CONFIG")) {
          ThreadUtils.runOnMainThread(new StickerOptionRefreshRunnable(_stateObject1));
        }
        if (stateHandler.isEnabled("ImageStickerLayerSettings.SpriteLayer.COLORIZE_COLOR") || stateHandler.isEnabled("ImageStickerLayerSettings.SpriteLayer.SOLID_COLOR")) {
          ThreadUtils.runOnMainThread(new StickerOptionResetRunnable(_stateObject1));
        }
        // Unlike the checks above, this one goes through the state handler's scheduler with the
        // value 30 instead of the main thread.
        if (stateHandler.isEnabled("EditorShowState.LAYER_TOUCH_END") || stateHandler.isEnabled("LayerListSettings.RESELECTED_LAYER")) {
          stateHandler.scheduleEvent(30, _stateObject1, StickerOptionCalls.selectionCall);
        }

        break;
    }
  }
}
