/*
 * Defers a paint GL layer's transformation update: when run, it fetches EditorShowState from the
 * listener at that moment and passes it to onTransformationChanged. PaintCloseAction mode 0 queues
 * it through ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class PaintTransformTask extends ThreadUtils.ThreadTask {
  public final PaintGlLayer layer;
  public final StateEventListener manager;

  public PaintTransformTask(PaintGlLayer paintGlLayer, StateEventListener stateEventListener) {
    this.layer = paintGlLayer;
    this.manager = stateEventListener;
  }

  @Override
  public void run() {
    this.layer.onTransformationChanged(this.manager.getStateByClass(EditorShowState.class));
  }
}
