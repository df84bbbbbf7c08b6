/*
 * A StateCall dispatching on id. Id 0 hands obj to the AudioSourcePlayer accessor's ignoreEvent,
 * and id 1 resets a RoxWatermarkOperation. Any other id calls setSelection on a
 * TextDesignLayoutToolPanel.
 */
package ly.img.android.pesdk.backend.decoder.sound;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.backend.operator.graphics.RoxWatermarkOperation;
import ly.img.android.pesdk.ui.panels.TextDesignLayoutToolPanel;

public final class AudioSourceInitCall implements CallProvider.StateCall {

  public final int id;

  public AudioSourceInitCall(int id) {
    this.id = id;
  }

  @Override
  public final void invoke(StateEventListener stateHandler, Object obj, boolean immediately) {
    switch (id) {
      case 0:
        $AudioSourcePlayer_EventAccessor.ignoreEvent(stateHandler, obj, immediately);
        break;
      case 1:
        RoxWatermarkOperation _stateObject = (RoxWatermarkOperation) obj;

        // All three fields are reset before flagAsDirty, so they already hold their new values
        // when the operation is marked dirty.
        _stateObject.sourceSize = null;
        _stateObject.watermarkReady = false;
        _stateObject.forceUpdate = true;
        _stateObject.flagAsDirty();
        break;
      default:
        TextDesignLayoutToolPanel _stateObject1 = (TextDesignLayoutToolPanel) obj;

        _stateObject1.setSelection();
        break;
    }
  }
}
