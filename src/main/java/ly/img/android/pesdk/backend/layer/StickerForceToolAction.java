/*
 * StickerLayerCalls uses mode 0 as its init call: if the listener reports the transformation key
 * enabled, it queues a StickerTransformTask through ThreadUtils.runOnMainThread instead of
 * applying the show state inline. Any other mode opens the editor activity's force tool, so obj
 * must then be an EditorActivity.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class StickerForceToolAction implements CallProvider.StateCall {
  public final int mode;

  public StickerForceToolAction(int i) {
    this.mode = i;
  }

  @Override
  public final void invoke(StateEventListener stateEventListener, Object obj, boolean z) {
    switch (this.mode) {
      case 0:
        StickerGlLayer stickerGlLayer = (StickerGlLayer) obj;
        if (stateEventListener.isEnabled("EditorShowState.TRANSFORMATION")) {
          ThreadUtils.runOnMainThread(new StickerTransformTask(stickerGlLayer, stateEventListener));
          return;
        }
        return;
      default:
        ((EditorActivity) obj).openForceTool();
        return;
    }
  }
}
