/*
 * Abstract GL layer that creates its GlShape and CameraProgram lazily and recreates either one
 * when its dirty flag is set. DirtyFlagGlObject sets both flags when the GL context is rebound or
 * released, and the next isRenderable call rebuilds both objects before rendering. Subclasses
 * supply readiness through isReady2 and drawing through draw.
 */
package ly.img.android.pesdk.backend.layer.base;

import ly.img.android.opengl.canvas.GlShape;
import ly.img.android.opengl.programs.CameraProgram;
import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.rox.models.Request2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BufferedGlLayer extends GlLayerBase {
  /**
   * Both flags are cleared only inside isRenderable, right after the matching object is rebuilt.
   */
  public boolean isCanvasDirty;
  public boolean isProgramDirty;

  @Nullable
  public GlShape canvas;

  @Nullable
  public CameraProgram program;

  @Nullable
  public DirtyFlagGlObject reboundObject;

  public BufferedGlLayer(StateHandler stateHandler) {
    super(stateHandler);
  }

  /**
   * Creates the shape and the program used for rendering.
   *
   * @return always true.
   */
  @Override
  public boolean isRenderable() {
    // A new shape and program are created only when missing or marked dirty.
    if (canvas == null || isCanvasDirty) {
      canvas = new GlShape(GlShape.DEFAULT_SHAPE, true);
      isCanvasDirty = false;
    }
    if (program == null || isProgramDirty) {
      program = new CameraProgram();
      isProgramDirty = false;
    }

    return true;
  }


  public abstract boolean isReady2();

  /**
   * The before texture may be null, so implementations must draw without a previous frame buffer.
   */
  public abstract void draw(@NotNull Request2 renderRequest, @Nullable GlFrameBufferTexture before);
}
