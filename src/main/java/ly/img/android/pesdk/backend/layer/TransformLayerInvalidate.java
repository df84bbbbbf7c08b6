/*
 * Main-thread call for the rotation key that only invalidates the transform UI layer and leaves
 * the crop rect untouched.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;

public final class TransformLayerInvalidate implements CallProvider.StateCall {
  @Override
  public void invoke(StateEventListener stateEventListener, Object obj, boolean z) {
    ((TransformUILayer) obj).invalidateLayer();
  }
}
