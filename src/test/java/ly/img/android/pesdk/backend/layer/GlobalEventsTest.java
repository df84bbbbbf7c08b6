/*
 * Opens the test photo through ToolSettingsTest.photoEditor and lays out a 400x300 view. It resets
 * the transform to the image and only then builds the layer list. Two layer reactions are checked.
 * A 1:1 crop aspect reaches the transform layer's shown rect only once the main looper runs. A
 * pipette placed far outside the image is pulled to the image's last pixel when the show state
 * applies the load state. assertRect compares all four edges of a MultiRect within 0.01.
 */
package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.config.CropAspectConfig;
import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.ToolSettingsTest;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Layers of the layer list follow the settings through the GlobalEventAccessors map (a 400x300 photo). */
@RunWith(RobolectricTestRunner.class)
public class GlobalEventsTest {

  private StateHandler stateHandler;
  private TransformSettings transform;

  @Before
  public void openPhoto() throws IOException {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    stateHandler = ToolSettingsTest.photoEditor();
    // The editor view is laid out (400x300) before the layers are made.
    stateHandler.getStateModel(EditorShowState.class).getViewRect().set(0, 0, 400, 300);
    transform = stateHandler.getStateModel(TransformSettings.class);
    transform.resetToImage(stateHandler.getStateModel(LoadState.class));
    // Requested last, once view and transform are set up, so the layers the list attaches see that
    // state.
    stateHandler.getStateModel(LayerListSettings.class);
  }

  private static void assertRect(float l, float t, float r, float b, MultiRect rect) {
    assertEquals(l, rect.left, 0.01f);
    assertEquals(t, rect.top, 0.01f);
    assertEquals(r, rect.right, 0.01f);
    assertEquals(b, rect.bottom, 0.01f);
  }

  @Test
  public void aNewCropAspectReachesTheTransformLayerOnTheMainLoop() {
    TransformUILayer layer = (TransformUILayer) transform.getLayer();
    shadowOf(Looper.getMainLooper()).idle();
    // The layer's init call caught up on the aspect set when the photo was loaded: the whole photo.
    assertRect(0, 0, 400, 300, layer.shownCropRect);
    transform.aspect(new CropAspectConfig("imgly_crop_1_1", 1, 1));
    // Straight after aspect() the shown rect is still the whole photo; the change has not reached
    // the layer yet.
    assertRect(0, 0, 400, 300, layer.shownCropRect);
    shadowOf(Looper.getMainLooper()).idle();
    // A centred 1:1 crop of the 400x300 photo is 300x300: left = (400 - 300) / 2 = 50, right =
    // 350, top and bottom unchanged.
    assertRect(50, 0, 350, 300, layer.shownCropRect);
  }

  @Test
  public void aPlacedPipetteIsKeptInsideTheImageWhenTheImageRectIsSet() {
    ColorPipetteState pipette = stateHandler.getStateModel(ColorPipetteState.class);
    // A point far outside the 400x300 image, set before the image rect is known.
    pipette.setPosition(5000f, 5000f);
    stateHandler.getStateModel(EditorShowState.class).applyLoadState(stateHandler.getStateModel(LoadState.class));
    // The photo fills the view: the pipette is pulled to the last pixel of the image.
    assertEquals(399f, pipette.getPositionX(), 0.5f);
    assertEquals(299f, pipette.getPositionY(), 0.5f);
  }
}
