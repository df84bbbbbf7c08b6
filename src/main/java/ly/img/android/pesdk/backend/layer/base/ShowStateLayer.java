/*
 * Abstract layer that copies the canvas transformation of an EditorShowState into its own
 * permanent Transformation2 and asks for a redraw through scheduleUpdate on start, on stop and
 * after each state update. It always reports itself visible, and its bounds track the size passed
 * to setSize.
 */
package ly.img.android.pesdk.backend.layer.base;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.chunk.Transformation2;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.TouchEventChunk;

public abstract class ShowStateLayer extends LayerBase {
  public final Transformation2 transformationChunk;
  public final Rect bounds;

  public ShowStateLayer(StateHandler stateHandler) {
    super(stateHandler);
    transformationChunk = Transformation2.obtainPermanent();
    bounds = new Rect();
    // Starting dirty means the layer needs a redraw before any state update has arrived.
    dirty = true;
  }

  @Override
  public final boolean isVisible() {
    return true;
  }

  @Override
  public final void setSize(int width, int height) {
    // The origin is always reset to zero, so setSize(1080, 1920) gives the bounds (0, 0, 1080,
    // 1920).
    bounds.set(0, 0, width, height);
  }

  @Override
  public void onUpdate(@NonNull TouchEventChunk touchEvent) {

  }

  @Override
  public void onStart() {
    stopped = false;
    scheduleUpdate();
  }

  @Override
  public void onStop() {
    stopped = true;
    scheduleUpdate();
  }

  public void updateFromState(EditorShowState showState) {
    // The returned transformation is copied into the chunk and then recycled, so the copy must
    // happen first; the chunk must not keep a reference to the recycled object.
    Transformation2 transformation = showState.getCanvasTransformation();
    transformationChunk.set(transformation);
    transformation.recycle();

    scheduleUpdate();
  }
}
