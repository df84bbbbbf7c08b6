/*
 * A StateCall dispatching on id. Id 0 clears an AudioCompositionPCMData cache only if
 * VIDEO_REMOVED is enabled, and id 1 calls resetParts on a RoxVideoCompositionOperation. Any other
 * id updates a StickerOptionToolPanel's quick toggles.
 */
package ly.img.android.pesdk.backend.decoder.sound;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.backend.operator.graphics.RoxVideoCompositionOperation;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;

public final class AudioCompositionUpdateCall implements CallProvider.StateCall {

  public final int id;

  public AudioCompositionUpdateCall(int id) {
    this.id = id;
  }

  @Override
  public final void invoke(StateEventListener stateHandler, Object obj, boolean immediately) {
    switch (id) {
      case 0:
        // Unlike AudioCompositionCall id 0, this path goes through the flag check in the accessor.
        $AudioCompositionPCMData_EventAccessor.clearCacheOnVideoRemoved(stateHandler, obj, immediately);
        break;
      case 1:
        RoxVideoCompositionOperation _stateObject = (RoxVideoCompositionOperation) obj;

        _stateObject.resetParts();
        break;
      default:
        StickerOptionToolPanel _stateObject1 = (StickerOptionToolPanel) obj;

        _stateObject1.updateQuickToggles();
        break;
    }
  }
}
