/*
 * A StateCall dispatching on id. Id 0 passes a mute change to an AudioSourcePlayer, and id 1 flags
 * a RoxWatermarkOperation dirty. Any other id schedules the sticker panel's selection call.
 */
package ly.img.android.pesdk.backend.decoder.sound;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.backend.operator.graphics.RoxWatermarkOperation;
import ly.img.android.pesdk.ui.panels.StickerOptionCalls;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;

public final class AudioSourceMuteCall implements CallProvider.StateCall {

  public final int id;

  public AudioSourceMuteCall(int id) {
    this.id = id;
  }

  @Override
  public final void invoke(StateEventListener stateHandler, Object obj, boolean immediately) {
    switch (id) {
      case 0:
        $AudioSourcePlayer_EventAccessor.handleMuteChange(stateHandler, obj, immediately);
        break;
      case 1:
        RoxWatermarkOperation _stateObject = (RoxWatermarkOperation) obj;

        _stateObject.flagAsDirty();
        break;
      default:
        StickerOptionToolPanel _stateObject1 = (StickerOptionToolPanel) obj;

        // The selection call is not run here; it is scheduled through the state handler with the
        // value 30, with the panel as its target.
        stateHandler.scheduleEvent(30, _stateObject1, StickerOptionCalls.selectionCall);
        break;
    }
  }
}
