/*
 * Mode 0 applies the listener's current EditorShowState to a transform UI layer through
 * applyTransformation; every other mode calls the editor activity's setScreenOrientation, so obj
 * must then be an EditorActivity. TransformLayerCalls registers mode 0 as a synchronous call.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.activity.EditorActivity;

public final class TransformLayerAction implements CallProvider.StateCall {
  public final int mode;

  public TransformLayerAction(int i) {
    this.mode = i;
  }

  @Override
  public final void invoke(StateEventListener stateEventListener, Object obj, boolean z) {
    switch (this.mode) {
      case 0:
        ((TransformUILayer) obj).applyTransformation(stateEventListener.getStateByClass(EditorShowState.class));
        return;
      default:
        ((EditorActivity) obj).setScreenOrientation();
        return;
    }
  }
}
