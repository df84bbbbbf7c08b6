/*
 * When run, reads the current EditorShowState from the stored listener and applies it to the
 * stored sticker GL layer; StickerForceToolAction mode 0 queues it through
 * ThreadUtils.runOnMainThread so the update happens later rather than inside invoke.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class StickerTransformTask extends ThreadUtils.ThreadTask {
  public final StickerGlLayer layer;
  public final StateEventListener manager;

  public StickerTransformTask(StickerGlLayer stickerGlLayer, StateEventListener stateEventListener) {
    this.layer = stickerGlLayer;
    this.manager = stateEventListener;
  }

  @Override
  public void run() {
    EditorShowState editorShowState = this.manager.getStateByClass(EditorShowState.class);
    this.layer.applyShowState(editorShowState);
  }
}
