/*
 * A StateCall dispatching on id. Id 0 stops an AudioSourcePlayer through its accessor, and any
 * other id updates a RoxVideoCompositionOperation's audio playback with false.
 */
package ly.img.android.pesdk.backend.decoder.sound;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.backend.operator.graphics.RoxVideoCompositionOperation;

public final class AudioSourceStopCall implements CallProvider.StateCall {

  public final int id;

  public AudioSourceStopCall(int id) {
    this.id = id;
  }

  @Override
  public final void invoke(StateEventListener stateHandler, Object obj, boolean immediately) {
    switch (id) {
      case 0:
        $AudioSourcePlayer_EventAccessor.stop(stateHandler, obj, immediately);
        break;
      default:
        // There is no case 1, so every id other than 0 lands here, and obj must be a
        // RoxVideoCompositionOperation.
        RoxVideoCompositionOperation _stateObject = (RoxVideoCompositionOperation) obj;

        _stateObject.updateAudioPlayback(false);
        break;
    }
  }
}
