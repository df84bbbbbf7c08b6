/*
 * Draws the built-in tiled frame asset into a 1000x600 bitmap through a Canvas subclass that
 * records where each bitmap lands. The recorded rectangles are then checked three ways. Every tile
 * must lie within the 45 px frame band along some edge, and each of the four edges must get a
 * full-band tile. The widths of the top strip's tiles must add up to the image width.
 */
package ly.img.android.pesdk.backend.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alrolio.android.R;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.config.FrameAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The frame tool's drawing: a tiled frame asset drawn into a chunk of the image on a Canvas. */
@RunWith(RobolectricTestRunner.class)
public class FrameToolTest {

  /** Records where bitmaps are drawn. */
  private static final class RecordingCanvas extends Canvas {
    /**
     * Destination rectangles in canvas coordinates, one per drawBitmap call, in the order drawn.
     */
    final List<RectF> drawn = new ArrayList<>();

    RecordingCanvas(Bitmap bitmap) {
      super(bitmap);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
      RectF mapped = new RectF(dst);
      // The destination is mapped through the canvas's current matrix, so a tile drawn after a
      // translate or scale is recorded where it lands on the bitmap, not in local coordinates.
      getMatrix().mapRect(mapped);
      drawn.add(mapped);
      // Still passes the call on, so the bitmap really receives the frame.
      super.drawBitmap(bitmap, src, dst, paint);
    }
  }

  private static ImageSource res(int id) {
    return ImageSource.create(id);
  }

  @Test
  public void tiledFrameIsDrawnAlongTheImageEdges() {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    // The built-in "dia" frame as FrameAssetsInit registers it.
    FrameAsset asset = new FrameAsset("imgly_frame_dia", new FrameLayout2(FrameLayoutMode.HorizontalInside,
        new FrameEdges(res(R.drawable.imgly_frame_dia_top), FrameTileMode.Repeat),
        new FrameEdges(res(R.drawable.imgly_frame_dia_top_left), res(R.drawable.imgly_frame_dia_left), FrameTileMode.Stretch, res(R.drawable.imgly_frame_dia_bottom_left)),
        new FrameEdges(res(R.drawable.imgly_frame_dia_top_right), res(R.drawable.imgly_frame_dia_right), FrameTileMode.Stretch, res(R.drawable.imgly_frame_dia_bottom_right)),
        new FrameEdges(res(R.drawable.imgly_frame_dia_bottom), FrameTileMode.Repeat)), 0.075f);

    RecordingCanvas canvas = new RecordingCanvas(Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888));
    MultiRect chunk = MultiRect.obtainWithBounds(0, 0, 1000, 600);
    // The whole image is drawn as a single chunk, with the same relative width of 0.075 that the
    // asset carries.
    FrameDrawingKt.drawFrame(asset, canvas, new Rect(0, 0, 1000, 600), chunk, 0.075f);

    // 0.075 of the shorter side: a band 45 px thick. Every tile lies in that band.
    float band = 45f;
    assertTrue(canvas.drawn.size() >= 8);
    boolean top = false, bottom = false, left = false, right = false;
    for (RectF r : canvas.drawn) {
      // A tile counts as in the band if it lies wholly within 45 px of any edge, with half a pixel
      // of tolerance: a top tile with bottom 45.3 passes, one with bottom 46 fails.
      boolean inBand = r.bottom <= band + 0.5f || r.top >= 600 - band - 0.5f || r.right <= band + 0.5f || r.left >= 1000 - band - 0.5f;
      assertTrue("tile " + r + " outside the frame band", inBand);
      top |= r.top == 0f && r.height() == band;
      bottom |= r.bottom == 600f && r.height() == band;
      // Side tiles must start at or below the band, so pieces in the top corners, which also touch
      // x = 0 or x = 1000, are not taken for the side edges.
      left |= r.left == 0f && r.width() == band && r.top >= band;
      right |= r.right == 1000f && r.width() == band && r.top >= band;
    }
    assertTrue(top && bottom && left && right);
    // Horizontal inside: the top strip's repeated tiles reach from edge to edge.
    float topCovered = 0;
    for (RectF r : canvas.drawn) {
      // Adds up the widths of every tile at the top with the full band height; the total must come
      // to 1000 within 2 px.
      if (r.top == 0f && r.height() == band) topCovered += r.width();
    }
    assertEquals(1000f, topCovered, 2f);
    // Hands the chunk back with recycle, pairing the obtainWithBounds call above.
    chunk.recycle();
  }
}
