/*
 * Holds a text design sprite layer and a state listener so the show-state update can be deferred:
 * run looks up EditorShowState at the moment it executes, not at construction, and passes it to
 * the layer's applyShowState.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class OverlayLayerTask extends ThreadUtils.ThreadTask {
  public final TextDesignSpriteLayer layer;
  public final StateEventListener manager;

  public OverlayLayerTask(TextDesignSpriteLayer layer, StateEventListener stateEventListener) {
    this.layer = layer;
    this.manager = stateEventListener;
  }

  @Override
  public void run() {
    EditorShowState state = this.manager.getStateByClass(EditorShowState.class);
    this.layer.applyShowState(state);
  }
}
