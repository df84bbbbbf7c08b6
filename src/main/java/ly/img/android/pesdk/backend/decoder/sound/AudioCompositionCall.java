/*
 * A StateCall that picks its action by id. Id 0 clears the PCM cache of an AudioCompositionPCMData
 * through its accessor, and id 1 refreshes a RoxVideoCompositionOperation. Any other id updates
 * the quick toggles of a StickerOptionToolPanel.
 */
package ly.img.android.pesdk.backend.decoder.sound;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.backend.operator.graphics.RoxVideoCompositionOperation;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;

public final class AudioCompositionCall implements CallProvider.StateCall {

  public final int id;

  public AudioCompositionCall(int id) {
    this.id = id;
  }

  @Override
  public final void invoke(StateEventListener stateHandler, Object obj, boolean immediately) {
    switch (id) {
      case 0:
        $AudioCompositionPCMData_EventAccessor.clearPcmCache(stateHandler, obj, immediately);
        break;
      case 1:
        // obj must be the type this id expects, or the cast throws.
        RoxVideoCompositionOperation _stateObject = (RoxVideoCompositionOperation) obj;

        _stateObject.updateAudioPlayback(false);

        // Audio playback is updated either way; only with a video are the frame count and start
        // time reset to zero and a refresh forced before the operation is marked dirty.
        if (_stateObject.hasVideo) {
          _stateObject.durationInFrames = 0;
          _stateObject.startTimeNanos = 0L;
          _stateObject.forceRefresh = true;
          _stateObject.flagAsDirty();
        }

        break;
      default:
        StickerOptionToolPanel _stateObject1 = (StickerOptionToolPanel) obj;

        _stateObject1.updateQuickToggles();
        break;
    }
  }
}
