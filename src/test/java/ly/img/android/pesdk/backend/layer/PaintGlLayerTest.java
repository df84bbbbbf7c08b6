/*
 * Runs the brush layer with native graphics under a GLES20 shadow whose glDrawArrays only counts
 * point draws, so render() returns the number of stamps. A stroke is fed to the layer as 31 touch
 * events along a horizontal line, and each stroke is followed by a history save. The test expects
 * a finished stroke to be stamped once and a second render to stamp nothing. A new stroke must
 * stamp only itself, and after an undo the remaining stroke must be stamped again from the start.
 */
package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.opengl.GLES20;
import android.view.MotionEvent;

import java.io.IOException;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.ToolSettingsTest;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.rox.models.Request2;
import ly.img.android.pesdk.utils.TouchEventChunk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/** The brush layer stamps the painting's strokes through the path renderer, resuming where it ended. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaintGlLayerTest.StampCounter.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintGlLayerTest {

  /** GL draws nothing here; this counts the stamps (points) handed to it. */
  @Implements(GLES20.class)
  public static class StampCounter extends ShadowGLES20 {
    /**
     * Static because the shadowed GL methods are static; render() sets it back to 0 before each
     * layer render.
     */
    static int stamps;

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
      // Only point draws count as stamps; draws in any other mode are ignored.
      if (mode == GLES20.GL_POINTS) stamps += count;
    }
  }

  private static void stroke(PaintGlLayer layer, float y) {
    // i runs from 0 to 30: DOWN at x = 10, MOVE from x = 20 to 300, UP at x = 310, so each stroke
    // spans 300 px at the given y.
    for (int i = 0; i <= 30; i++) {
      int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 30 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
      TouchEventChunk chunk = TouchEventChunk.obtain(MotionEvent.obtain(0, 0, action, 10 + 10 * i, y, 0), new Matrix(), false);
      // Set only on the DOWN event, the first of each stroke.
      chunk.needsReset = i == 0;
      layer.onUpdate(chunk);
    }
  }

  private static int render(PaintGlLayer layer, Request2 request) {
    StampCounter.stamps = 0;
    layer.render(request);
    return StampCounter.stamps;
  }

  @Test
  public void finishedStrokeIsStampedOnceAndAfterUndoFromTheStart() throws IOException {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    StateHandler stateHandler = ToolSettingsTest.photoEditor();
    // The view shows the whole photo at its size.
    EditorShowState showState = stateHandler.getStateModel(EditorShowState.class);
    showState.getViewRect().set(0, 0, 400, 300);
    showState.updateFromSettings(false);
    HistoryState history = stateHandler.getStateModel(HistoryState.class);
    BrushSettings brush = stateHandler.getStateModel(BrushSettings.class);
    Request2 request = new Request2();
    // The render region covers the whole 400x300 image.
    request.getRegion().set(0, 0, 400, 300);

    // Saved before edit mode and before any stroke, so the history's first step holds the brush
    // settings with no painting.
    history.save(0, BrushSettings.class);
    brush.setInEditMode(true, true);
    PaintGlLayer layer = (PaintGlLayer) brush.getLayer();
    stroke(layer, 100);
    history.save(0, BrushSettings.class);

    // 300 px across the image-sized paint texture at the default brush's step (1.5 px): 200 stamps.
    int firstStroke = render(layer, request);
    assertEquals(200, firstStroke);
    // The stroke is drawn to its end: nothing new to stamp.
    assertEquals(0, render(layer, request));

    // A second stroke of the same length: only it is stamped.
    stroke(layer, 200);
    history.save(0, BrushSettings.class);
    // Both strokes are 300 px long, so an equal count means only the new stroke was stamped and
    // the first was not drawn again.
    assertEquals(firstStroke, render(layer, request));

    // Undo takes the second stroke away: the painting is stamped again from its start.
    history.undo(0);
    // One chunk is left after the undo: the first stroke.
    assertEquals(1, brush.getPainting().chunks.size());
    // The whole remaining painting, one stroke, is stamped again, giving the first stroke's count
    // once more.
    assertEquals(firstStroke, render(layer, request));
  }
}
