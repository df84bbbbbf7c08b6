/*
 * Builds a state handler, requests the layer list so the focus layer exists, and takes
 * FocusSettings' layer as a FocusUILayer. After the main looper has run, setting a radial focus
 * mode must leave the layer's animation progress at exactly 1.
 */
package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertEquals;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A focus mode chosen in FocusSettings reaches the focus UI layer through the FocusEventAccessors map (FocusLayerCalls). */
@RunWith(RobolectricTestRunner.class)
public class FocusLayerEventTableTest {

  @Test
  public void choosingAFocusModeShowsTheFocusArea() {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new PhotoEditorSettingsList());
    // The layer list puts the focus layer in and registers it, as the editor's does.
    stateHandler.getStateModel(LayerListSettings.class);
    FocusSettings settings = stateHandler.getStateModel(FocusSettings.class);
    FocusUILayer layer = (FocusUILayer) settings.getLayer();
    // Runs the main-loop work left from creating the layer first, so that work cannot overwrite
    // the reset of animationProgress to 0 that follows.
    ShadowLooper.idleMainLooper();
    layer.animationProgress = 0f;

    settings.setFocusMode(FocusSettings.MODE.RADIAL);
    // Idled again so that work posted for the mode change has run before the check.
    ShadowLooper.idleMainLooper();

    // The progress must go from the 0 set by hand to exactly 1.
    assertEquals(1f, layer.animationProgress, 0f);
  }
}
