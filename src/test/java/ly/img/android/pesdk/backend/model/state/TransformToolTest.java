/*
 * Opens the same 400x300 photo as ToolSettingsTest, registers a 1:1 and a 16:9 crop aspect, and
 * fits the transform settings to the loaded image before each test. The tests then change the
 * aspect, the quarter-turn rotation and the flip, and read the crop rect back from the settings,
 * from the tool's layer and after an undo. Every expected rect is in photo pixels and comes from
 * fitting the aspect into the photo and centring it.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import java.io.IOException;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.backend.layer.TransformUILayer;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.config.CropAspectConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The transform tool as the editor joins it: a 400x300 photo, crop aspects, rotation, history. */
@RunWith(RobolectricTestRunner.class)
public class TransformToolTest {

  private StateHandler stateHandler;
  private TransformSettings transform;
  private CropAspectConfig square;
  private CropAspectConfig wide;

  @Before
  public void openPhoto() throws IOException {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    square = new CropAspectConfig("imgly_crop_1_1", 1, 1);
    wide = new CropAspectConfig("imgly_crop_16_9", 16, 9);
    stateHandler = ToolSettingsTest.photoEditor();
    // Only these two aspects are added, so no turned 9:16 aspect exists for a quarter turn to
    // switch to.
    stateHandler.getStateModel(AssetConfig.class).addAsset(square, wide);
    transform = stateHandler.getStateModel(TransformSettings.class);
    // Fitting to the loaded image gives the unchanged free crop of the whole photo that the first
    // test starts from.
    transform.resetToImage(stateHandler.getStateModel(LoadState.class));
  }

  /**
   * Each edge is compared within 0.01 px, which is enough for the fractional results below, such
   * as 65.625.
   */
  private static void assertRect(float l, float t, float r, float b, MultiRect rect) {
    assertEquals(l, rect.left, 0.01f);
    assertEquals(t, rect.top, 0.01f);
    assertEquals(r, rect.right, 0.01f);
    assertEquals(b, rect.bottom, 0.01f);
  }

  @Test
  public void cropAspectChangeUpdatesTheCropRect() {
    assertEquals(LoadState.SourceType.IMAGE, stateHandler.getStateModel(LoadState.class).getSourceType());
    // A free crop of the whole photo: nothing changed yet.
    assertSame(CropAspectConfig.FREE_CROP, transform.getEffectiveAspect());
    assertRect(0, 0, 400, 300, transform.getCropRect());
    assertFalse(transform.getHasChanges());

    transform.aspect(square);
    assertTrue(transform.isFixedAspect());
    // At 1:1 the 300 px height limits the crop, and the 300 px square leaves (400 − 300) / 2 = 50
    // px on each side.
    assertRect(50, 0, 350, 300, transform.getCropRect());

    transform.aspect(wide);
    // 400 wide at 16:9 is 225 high, centred in the 300 px of the photo.
    assertRect(0, 37.5f, 400, 262.5f, transform.getCropRect());
    assertTrue(transform.getHasChanges());

    // The crop layer of the tool shows what the settings hold.
    TransformUILayer layer = (TransformUILayer) transform.getLayer();
    layer.onStart();
    assertRect(0, 37.5f, 400, 262.5f, layer.shownCropRect);
  }

  @Test
  public void aQuarterTurnWithoutATurnedAspectRefitsTheCrop() {
    transform.aspect(wide);
    assertRect(0, 37.5f, 400, 262.5f, transform.getCropRect());
    // No 9:16 aspect is there to take over: the 16:9 crop is fitted anew into the turned photo.
    transform.setOrientationRotation(90);
    // After the turn the photo is 300 wide, so the crop becomes 300 × 168.75 (300 × 9 / 16),
    // centred on (200, 150): 200 ± 150 and 150 ± 84.375.
    assertRect(50, 65.625f, 350, 234.375f, transform.getCropRect());
  }

  @Test
  public void undoRestoresTheTransform() {
    HistoryState history = stateHandler.getStateModel(HistoryState.class);
    transform.aspect(square);
    // This saved step already holds the square aspect, so undo returns to square and not to the
    // free crop.
    history.save(0, TransformSettings.class);

    transform.setOrientationRotation(90);
    transform.aspect(wide);
    transform.horizontalFlipped.set(true);
    assertEquals(90f, transform.getTotalRotation(), 0f);
    history.save(0, TransformSettings.class);

    history.undo(0);
    assertEquals(0f, transform.getTotalRotation(), 0f);
    assertFalse(transform.isHorizontalFlipped());
    assertSame(square, transform.getEffectiveAspect());
    assertRect(50, 0, 350, 300, transform.getCropRect());
  }
}
