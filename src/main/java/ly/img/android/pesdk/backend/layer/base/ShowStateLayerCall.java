/*
 * Synchronous state call from ShowStateCallRegistry that casts the target to ShowStateLayer and
 * passes it the listener's EditorShowState. The initState flag is not used.
 */
package ly.img.android.pesdk.backend.layer.base;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;

public final class ShowStateLayerCall implements CallProvider.StateCall {
  @Override
  public final void invoke(StateEventListener eventListener, Object target, boolean initState) {
    ShowStateLayer showStateLayer = (ShowStateLayer) target;
    showStateLayer.updateFromState(eventListener.getStateByClass(EditorShowState.class));
  }
}
