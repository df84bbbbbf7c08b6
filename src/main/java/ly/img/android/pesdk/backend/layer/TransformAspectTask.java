/*
 * Deferred form of TransformLayerRefresh: it recomputes the layer's crop rect, animating only when
 * no skip is pending and animation is enabled, then invalidates the layer. TransformLayerInit
 * queues it when the aspect key is enabled.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class TransformAspectTask extends ThreadUtils.ThreadTask {
  public final TransformUILayer layer;

  public TransformAspectTask(TransformUILayer transformUILayer) {
    this.layer = transformUILayer;
  }

  @Override
  public void run() {
    TransformUILayer transformUILayer = this.layer;
    if (transformUILayer.skipNextAnimation || !transformUILayer.animationEnabled) {
      transformUILayer.skipNextAnimation = false;
      transformUILayer.updateCropRect(false);
    } else {
      transformUILayer.updateCropRect(true);
    }
    transformUILayer.invalidateLayer();
  }
}
