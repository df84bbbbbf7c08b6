/*
 * Main-thread call for the aspect key that recomputes the crop rect and then invalidates the
 * layer.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;

public final class TransformLayerRefresh implements CallProvider.StateCall {
  @Override
  public void invoke(StateEventListener stateEventListener, Object obj, boolean z) {
    TransformUILayer transformUILayer = (TransformUILayer) obj;
    // A pending skip suppresses animation once and is then cleared; for example, skipNextAnimation
    // true with animation enabled passes false now, and the next aspect change animates.
    if (transformUILayer.skipNextAnimation || !transformUILayer.animationEnabled) {
      transformUILayer.skipNextAnimation = false;
      transformUILayer.updateCropRect(false);
    } else {
      transformUILayer.updateCropRect(true);
    }
    transformUILayer.invalidateLayer();
  }
}
