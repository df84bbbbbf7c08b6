/*
 * When run, this deferred rotation update only invalidates the stored transform UI layer;
 * TransformLayerInit queues it when the rotation key is enabled.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class TransformRotationTask extends ThreadUtils.ThreadTask {
  public final TransformUILayer layer;

  public TransformRotationTask(TransformUILayer transformUILayer) {
    this.layer = transformUILayer;
  }

  @Override
  public void run() {
    this.layer.invalidateLayer();
  }
}
