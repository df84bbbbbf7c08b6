/*
 * Init call for ShowStateLayer targets that, when the transformation event is enabled, applies the
 * current EditorShowState right away on the calling thread. Otherwise it leaves the layer
 * unchanged.
 */
package ly.img.android.pesdk.backend.layer.base;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;

public final class TransformationUpdateInitCall implements CallProvider.StateCall {
  @Override
  public final void invoke(StateEventListener eventListener, Object target, boolean initState) {
    ShowStateLayer layer = (ShowStateLayer) target;
    EditorShowState showState;

    if (eventListener.isEnabled("EditorShowState.TRANSFORMATION")) {
      showState = eventListener.getStateByClass(EditorShowState.class);
      layer.updateFromState(showState);
    }
  }
}
