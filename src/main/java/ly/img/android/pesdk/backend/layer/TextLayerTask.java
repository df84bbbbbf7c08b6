/*
 * Holds a text GL layer and a listener so the show-state update can be deferred: run looks up
 * EditorShowState when it executes and passes it to applyShowState, the same step TextLayerAction
 * performs in mode 0.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class TextLayerTask extends ThreadUtils.ThreadTask {
  public final TextGlLayer layer;
  public final StateEventListener manager;

  public TextLayerTask(TextGlLayer textGlLayer, StateEventListener stateEventListener) {
    this.layer = textGlLayer;
    this.manager = stateEventListener;
  }

  @Override
  public void run() {
    EditorShowState state = this.manager.getStateByClass(EditorShowState.class);
    this.layer.applyShowState(state);
  }
}
