/*
 * Opens a blank 400x300 PNG in a photo editor's state handler before each test, then drives one
 * tool's settings at a time and checks what the editor wires to them: the event names the
 * dispatcher knows, the undo history and the layer that draws the tool. Every test first finds the
 * settings in the layer list. The focus, brush and overlay tests call history.save before and
 * after their changes, so one undo returns to the starting values. Layers draw onto
 * RecordingCanvas, and the assertions read its recorded shapes instead of pixels.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.layer.ColorPipetteLayer;
import ly.img.android.pesdk.backend.layer.FocusUILayer;
import ly.img.android.pesdk.backend.layer.FrameGlLayer;
import ly.img.android.pesdk.backend.layer.OverlayGlLayer;
import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.backend.layer.PaintGlLayer;
import ly.img.android.pesdk.utils.TouchEventChunk;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The focus, brush and colour pipette tools as the editor joins them: settings, events, history, layers. */
@RunWith(RobolectricTestRunner.class)
public class ToolSettingsTest {

  /** Records the circles drawn. */
  private static final class RecordingCanvas extends Canvas {
    /**
     * Centre x, centre y and radius of each drawCircle call, in call order; the tests pin the
     * first entry to a position.
     */
    final List<float[]> circles = new ArrayList<>();

    /**
     * Left, top, right, bottom and paint colour of each drawRect call; the colour is stored as a
     * float, and the frame test casts it back to int.
     */
    final List<float[]> rects = new ArrayList<>();

    RecordingCanvas(Bitmap bitmap) {
      super(bitmap);
    }

    /**
     * Both overrides record first and then pass the call on to Canvas, so the bitmap is still
     * drawn into.
     */
    @Override
    public void drawRect(float left, float top, float right, float bottom, Paint paint) {
      rects.add(new float[] {left, top, right, bottom, paint.getColor()});
      super.drawRect(left, top, right, bottom, paint);
    }

    @Override
    public void drawCircle(float cx, float cy, float radius, Paint paint) {
      circles.add(new float[] {cx, cy, radius});
      super.drawCircle(cx, cy, radius, paint);
    }
  }

  private StateHandler stateHandler;
  private LayerListSettings layerList;
  private HistoryState history;
  /**
   * Read once in openPhoto; tests look up in it the names that their setters dispatch.
   */
  private Set<String> events;

  /** A photo editor's state handler that has loaded a 400x300 photo (other editor tests open it too). */
  public static StateHandler photoEditor() throws IOException {
    // The 400x300 size of this blank bitmap is what the focus, pipette and transform tests derive
    // their pixel numbers from.
    File photo = File.createTempFile("photo", ".png");
    try (FileOutputStream out = new FileOutputStream(photo)) {
      Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new PhotoEditorSettingsList());
    stateHandler.getStateModel(LoadSettings.class).getSourceSetting().set(Uri.fromFile(photo));
    return stateHandler;
  }

  @Before
  public void openPhoto() throws IOException {
    // The SDK context is set before photoEditor() builds the state handler.
    SdkUtils.context = RuntimeEnvironment.getApplication();
    stateHandler = photoEditor();
    layerList = stateHandler.getStateModel(LayerListSettings.class);
    history = stateHandler.getStateModel(HistoryState.class);
    events = stateHandler.getEventDispatcher().getRegisteredNames();
  }

  @Test
  public void focusChangesReachTheirEventsTheHistoryAndTheLayer() {
    FocusSettings focus = stateHandler.getStateModel(FocusSettings.class);
    // The layer list holds the focus state among its bottom states.
    assertTrue(layerList.getLayerSettingsList().contains(focus));
    // Saving the untouched state first gives the undo below the defaults to return to.
    history.save(0, FocusSettings.class);

    focus.setFocusMode(FocusSettings.MODE.RADIAL);
    // Positions are fractions of the photo, so (0.25, 0.5) becomes (0.25 × 400, 0.5 × 300) = (100,
    // 150) px; of the two radii passed, 0.2 and 0.1, the outer one comes out as 0.2.
    focus.setFocusPosition(0.25, 0.5, 0f, 0.2, 0.1);
    assertTrue(events.contains("FocusSettings.MODE"));
    assertTrue(events.contains("FocusSettings.POSITION"));
    assertTrue(events.contains("FocusSettings.GRADIENT_RADIUS"));
    // The blur never ends inside the sharp area.
    assertEquals(0.2, focus.getFocusOuterRadius(), 0.0);
    assertTrue(focus.getHasChanges());

    // The layer outlines the sharp area over the image (identity canvas transformation here).
    FocusUILayer layer = (FocusUILayer) focus.getLayer();
    layer.onStart();
    // The reset follows onStart, so any transformation set there is replaced by the identity, and
    // image and canvas pixels coincide.
    layer.transformationChunk.reset();
    RecordingCanvas canvas = new RecordingCanvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
    layer.draw(canvas);
    // The first circle is centred on (100, 150), and its 60 px radius equals 0.2 × 300.
    assertEquals(2, canvas.circles.size());
    assertEquals(100f, canvas.circles.get(0)[0], 0.01f);
    assertEquals(150f, canvas.circles.get(0)[1], 0.01f);
    assertEquals(60f, canvas.circles.get(0)[2], 0.01f);

    // The second save makes the change a step, so undo goes back to the first save: no focus mode
    // and the centred x of 0.5.
    history.save(0, FocusSettings.class);
    history.undo(0);
    assertEquals(FocusSettings.MODE.NO_FOCUS, focus.getFocusMode());
    assertEquals(0.5, focus.getFocusX(), 0.0);
  }

  /**
   * Wraps a one-pointer MotionEvent at (x, y) and time 0 in a TouchEventChunk under an identity
   * matrix; only the ACTION_DOWN that opens the stroke sets needsReset.
   */
  private static TouchEventChunk touch(int action, float x, float y, boolean first) {
    TouchEventChunk chunk = TouchEventChunk.obtain(MotionEvent.obtain(0, 0, action, x, y, 0), new Matrix(), false);
    chunk.needsReset = first;
    return chunk;
  }

  @Test
  public void brushStrokeIsPaintedWithTheSettingsBrushAndUndone() {
    BrushSettings brush = stateHandler.getStateModel(BrushSettings.class);
    assertTrue(layerList.getLayerSettingsList().contains(brush));
    history.save(0, BrushSettings.class);

    brush.setBrushColor(Color.RED);
    assertTrue(events.contains("BrushSettings.COLOR"));

    // With the brush tool open, a finger stroke becomes a stroke of the painting.
    brush.setInEditMode(true, true);
    PaintGlLayer layer = (PaintGlLayer) brush.getLayer();
    // One down, thirty diagonal moves and one up make 32 positions, from (10, 10) to (41, 41).
    layer.onUpdate(touch(MotionEvent.ACTION_DOWN, 10, 10, true));
    for (int i = 1; i <= 30; i++) {
      layer.onUpdate(touch(MotionEvent.ACTION_MOVE, 10 + i, 10 + i, false));
    }
    layer.onUpdate(touch(MotionEvent.ACTION_UP, 41, 41, false));
    // All 32 positions fall into one chunk with two coordinates each, hence 32 × 2 = 64 values,
    // and the chunk keeps the red set before the stroke.
    assertEquals(1, brush.getPainting().chunks.size());
    assertEquals(Color.RED, brush.getPainting().chunks.get(0).brush.color);
    assertEquals(32 * 2, brush.getPainting().chunks.get(0).points.size);
    assertTrue(brush.getHasChanges());

    history.save(0, BrushSettings.class);
    history.undo(0);
    assertEquals(0, brush.getPainting().chunks.size());

    // A new source reaches the layer through PaintLayerEventAccessors: it is drawn again in full.
    layer.needsFullRedraw = false;
    // The flag was cleared just before, so only this event can have set it again.
    stateHandler.getStateModel(LoadState.class).dispatchEvent("LoadState.SOURCE_INFO");
    assertTrue(layer.needsFullRedraw);
  }

  @Test
  public void pipetteIsPlacedInTheCropAndTakesTheColourSmoothly() {
    ColorPipetteState pipette = stateHandler.getStateModel(ColorPipetteState.class);
    assertTrue(layerList.getLayerSettingsList().contains(pipette));
    EditorShowState showState = stateHandler.getStateModel(EditorShowState.class);
    showState.getViewRect().set(0, 0, 400, 300);

    pipette.setInEditMode(true, true);
    ColorPipetteLayer layer = (ColorPipetteLayer) pipette.getLayer();
    // initPosition reads the 400x300 view rect set above and puts the pipette at its centre, (200,
    // 150).
    layer.initPosition(showState);
    assertEquals(200f, pipette.getPositionX(), 0f);
    assertEquals(150f, pipette.getPositionY(), 0f);
    assertTrue(events.contains("ColorPipetteState.POSITION"));

    // Each channel goes half way from white's 255 to black's 0, which is 127.5, and the preview
    // holds 128.
    pipette.setPipetteColor(Color.BLACK);
    assertTrue(events.contains("ColorPipetteState.COLOR"));
    assertTrue(events.contains("ColorPipetteState.SMOOTH_COLOR"));
    // The loupe's colour goes half way from white towards the picked colour each time.
    assertEquals(Color.rgb(128, 128, 128), pipette.getPreviewColor());

    // The loupe is drawn around the pipette.
    RecordingCanvas canvas = new RecordingCanvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
    layer.draw(canvas);
    assertTrue(canvas.circles.size() >= 3);
    assertEquals(200f, canvas.circles.get(0)[0], 0.01f);
    assertEquals(150f, canvas.circles.get(0)[1], 0.01f);
  }

  @Test
  public void frameLayerMasksTheViewAroundTheCrop() {
    FrameSettings frame = stateHandler.getStateModel(FrameSettings.class);
    assertTrue(layerList.getLayerSettingsList().contains(frame));
    EditorShowState showState = stateHandler.getStateModel(EditorShowState.class);
    // With an 800x600 view, the bars' outer edges reach the view's right edge at 800 and bottom
    // edge at 600.
    showState.getViewRect().set(0, 0, 800, 600);
    FrameGlLayer layer = (FrameGlLayer) frame.getLayer();
    RecordingCanvas canvas = new RecordingCanvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
    layer.draw(canvas);
    // Four opaque black bars around the crop as the view shows it.
    assertEquals(4, canvas.rects.size());
    // The bars come in the order top, left, right, bottom; the checks make them tile the view
    // around one gap, the crop: the side bars start where the top bar ends, the bottom bar starts
    // where the left bar ends, and space is left between the sides.
    float[] top = canvas.rects.get(0), left = canvas.rects.get(1), right = canvas.rects.get(2), bottom = canvas.rects.get(3);
    assertEquals(800f, top[2], 0f);
    assertEquals(600f, bottom[3], 0f);
    assertEquals(top[3], left[1], 0f);
    assertEquals(left[3], bottom[1], 0f);
    assertTrue(left[2] < right[0]);
    assertTrue(top[3] < bottom[1]);
    for (float[] bar : canvas.rects) {
      assertEquals(Color.BLACK, (int) bar[4]);
    }
  }

  @Test
  public void overlayTakesItsClampedIntensityAndBlendModeAndIsUndone() {
    OverlaySettings overlay = stateHandler.getStateModel(OverlaySettings.class);
    // A bottom state of the layer list, drawn by its GL layer; with no overlay asset there is nothing to draw.
    assertTrue(layerList.getLayerSettingsList().contains(overlay));
    OverlayGlLayer layer = (OverlayGlLayer) overlay.getLayer();
    assertFalse(layer.isReady2());
    history.save(0, OverlaySettings.class);

    // 1.7 is above the stored range, so 1 is kept.
    overlay.setOverlayIntensity(1.7f);
    overlay.setBlendMode(BlendMode.MULTIPLY);
    assertEquals(1f, overlay.getOverlayIntensity(), 0f);
    assertTrue(events.contains("OverlaySettings.INTENSITY"));
    assertTrue(events.contains("OverlaySettings.BLEND_MODE"));
    // Undo returns to the first save, the defaults of intensity 0.5 and NORMAL.
    history.save(0, OverlaySettings.class);
    history.undo(0);
    assertEquals(0.5f, overlay.getOverlayIntensity(), 0f);
    assertSame(BlendMode.NORMAL, overlay.getBlendMode());
  }
}
