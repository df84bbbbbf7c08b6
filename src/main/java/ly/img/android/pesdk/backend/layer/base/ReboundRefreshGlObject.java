/*
 * GlObject hook that resets its GlLayer's isInteractive and isVisible to true on rebound and on
 * release. Only on rebound, after super.onRebound, does it also call the layer's onDetach.
 */
package ly.img.android.pesdk.backend.layer.base;

import ly.img.android.opengl.canvas.GlObject;

public final class ReboundRefreshGlObject extends GlObject {
  public final GlLayer layer;

  public ReboundRefreshGlObject(final GlLayer layer) {
    super();
    this.layer = layer;
  }

  @Override
  public final void onRebound() {
    super.onRebound();
    layer.isInteractive = true;
    layer.isVisible = true;
    layer.onDetach();
  }

  @Override
  public final void onRelease() {
    layer.isInteractive = true;
    layer.isVisible = true;
  }
}
