/*
 * Builds a SnapGuideRenderer bound to a photo editor's state handler and drives it with a 1000x800
 * area and a 100 px square sprite. snapX, snapY and snapRotation each return either the snapped
 * value or their input unchanged, and set a flag that the getters read. drawSnapGuides then draws
 * lines for the snaps still flagged. LineCanvas collects those lines instead of drawing them, so
 * their ends and colour can be checked.
 */
package ly.img.android.pesdk.backend.model.state.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.TransformedVector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Snap guides of the sprite layers: where a moved or rotated sticker snaps, and the guide drawn. */
@RunWith(RobolectricTestRunner.class)
public class SnapGuideTest {

  /**
   * Same size as the area used below; drawLine records the end points and the paint colour, and
   * draws nothing.
   */
  private static final class LineCanvas extends Canvas {
    final List<float[]> lines = new ArrayList<>();
    final List<Integer> colors = new ArrayList<>();

    LineCanvas() {
      super(Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888));
    }

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
      lines.add(new float[]{startX, startY, stopX, stopY});
      colors.add(paint.getColor());
    }
  }

  @Test
  public void stickerSnapsToCentreEdgesAndRotationsAndShowsTheGuide() {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new PhotoEditorSettingsList());
    float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
    // The 0.05 values are the insets from which the left and bottom guides below are derived; the
    // angle array lists the rotation snap points.
    SnapGuideRenderer renderer = new SnapGuideRenderer(10f / density, 0.05f, 0.05f, 0.05f, 0.05f, true, true,
        new float[]{0f, 90f, 180f, 270f}, stateHandler);

    MultiRect area = MultiRect.obtainWithBounds(0, 0, 1000, 800);
    // The sprite is 100 px square, so its centre sits 50 px from each of its edges.
    MultiRect sprite = MultiRect.obtainWithBounds(445, 350, 545, 450);

    // Near the centre (500): snapped. The left guide sits 0.05 x 800 = 40 px in, so the centre of
    // a 100 px wide sprite snaps to 90. Far from every point: left as it is.
    assertEquals(500f, renderer.snapX(505f, area, sprite), 0f);
    assertTrue(renderer.getHorizontalSnapped());
    assertEquals(90f, renderer.snapX(95f, area, sprite), 0f);
    assertEquals(300f, renderer.snapX(300f, area, sprite), 0f);
    assertFalse(renderer.getHorizontalSnapped());
    // The bottom guide sits 0.05 × 800 = 40 px above 800, at 760; the centre of the 100 px high
    // sprite snaps 50 px above it, at 710, and 705 is within 5 px of that.
    assertEquals(760f - 50f, renderer.snapY(705f, area, sprite), 0f);

    // Angles: 359.9 degrees is next to the full turn; 45 degrees is not near any point.
    assertEquals(360f, renderer.snapRotation(359.9f, 100f, true), 0f);
    assertTrue(renderer.getRotationSnapped());
    // 45 is 45 degrees from both 0 and 90, so it comes back as given and clears the flag.
    assertEquals(45f, renderer.snapRotation(45f, 100f, true), 0f);
    assertFalse(renderer.getRotationSnapped());

    // Snapped to the horizontal centre: a vertical guide through the sprite centre, in the
    // theme's position snap colour.
    renderer.resetSnapState();
    // resetSnapState cleared the earlier flags, so the horizontal flag from this call is the only
    // one set.
    renderer.snapX(502f, area, sprite);
    // The sprite after the snap: 100 wide and centred on 500.
    MultiRect snappedSprite = MultiRect.obtainWithBounds(450, 350, 550, 450);
    LineCanvas canvas = new LineCanvas();
    TransformedVector vector = new TransformedVector();
    renderer.drawSnapGuides(canvas, vector, snappedSprite, snappedSprite, area);
    assertEquals(1, canvas.lines.size());
    float[] line = canvas.lines.get(0);
    // The vertical line spans the whole area, from its top at 0 to its bottom at 800.
    assertEquals(500f, line[0], 0f);
    assertEquals(0f, line[1], 0f);
    assertEquals(800f, line[3], 0f);
    assertEquals(0xFF3DA9F5, (int) canvas.colors.get(0));
  }
}
