/*
 * GlObject hook that marks its owning BufferedGlLayer's canvas and program as dirty when the GL
 * object is rebound or released. The layer's next isRenderable call then recreates both.
 */
package ly.img.android.pesdk.backend.layer.base;

import ly.img.android.opengl.canvas.GlObject;

public final class DirtyFlagGlObject extends GlObject {
  public final BufferedGlLayer layer;

  public DirtyFlagGlObject(final BufferedGlLayer layer) {
    super();
    this.layer = layer;
  }

  @Override
  public final void onRebound() {
    super.onRebound();
    layer.isCanvasDirty = true;
    layer.isProgramDirty = true;
  }

  @Override
  public final void onRelease() {
    layer.isCanvasDirty = true;
    layer.isProgramDirty = true;
  }
}
