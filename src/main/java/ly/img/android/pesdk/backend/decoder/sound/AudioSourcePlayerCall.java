/*
 * A StateCall dispatching on id. Id 0 pauses an AudioSourcePlayer, and id 1 advances a
 * RoxVideoCompositionOperation's start time. Any other id schedules the sticker panel's attach
 * call.
 */
package ly.img.android.pesdk.backend.decoder.sound;

import ly.img.android.pesdk.backend.decoder.VideoSource;
import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.backend.operator.graphics.RoxVideoCompositionOperation;
import ly.img.android.pesdk.ui.panels.StickerOptionCalls;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;

public final class AudioSourcePlayerCall implements CallProvider.StateCall {

  public final int id;

  public AudioSourcePlayerCall(int id) {
    this.id = id;
  }

  @Override
  public final void invoke(StateEventListener stateHandler, Object obj, boolean immediately) {
    switch (id) {
      case 0:
        $AudioSourcePlayer_EventAccessor.pause(stateHandler, obj, immediately);
        break;
      case 1:
        RoxVideoCompositionOperation _stateObject = (RoxVideoCompositionOperation) obj;


        if (_stateObject.hasVideo) {
          // The post-increment passes the old frame count. With durationInFrames at 5, the start
          // time becomes the duration of 5 frames at the current frame rate, and the field becomes
          // 6.
          _stateObject.startTimeNanos = VideoSource.Companion.framesDurationInNano(_stateObject.durationInFrames++, _stateObject.getFrameRate());
          _stateObject.flagAsDirty();
        }

        break;
      default:
        StickerOptionToolPanel _stateObject1 = (StickerOptionToolPanel) obj;

        stateHandler.scheduleEvent(30, _stateObject1, StickerOptionCalls.attachCall);
        break;
    }
  }
}
