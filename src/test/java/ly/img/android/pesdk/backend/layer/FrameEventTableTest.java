/*
 * Sets a GlGround as the preview's ground, then takes the frame settings' layer and checks that it
 * is not a headless renderer. It records every EditorShowState event name through a callback while
 * the frame opacity changes. EditorShowState.PREVIEW_DIRTY must be among the recorded names.
 */
package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.GlGround;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A frame change in FrameSettings reaches the preview's frame layer through the FrameLayerEventAccessors map (FrameLayerCalls). */
@RunWith(RobolectricTestRunner.class)
public class FrameEventTableTest {

  @Test
  public void aFrameOpacityChangeMakesThePreviewFrameLayerRedraw() {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new PhotoEditorSettingsList());
    EditorShowState showState = stateHandler.getStateModel(EditorShowState.class);
    // The preview's ground: a layer drawn for it (not a headless export layer) follows the frame events.
    GlGround ground = new GlGround(RuntimeEnvironment.getApplication(), null);
    // The show state takes the ground through a WeakReference.
    showState.setGlGroundRef(new WeakReference<>(ground));
    FrameSettings frameSettings = stateHandler.getStateModel(FrameSettings.class);
    assertFalse(((FrameGlLayer) frameSettings.getLayer()).isHeadlessRenderer());

    List<String> events = new ArrayList<>();
    // Collects every event name the show state passes to its callbacks, in order.
    showState.addCallback(events::add);
    // An opacity change is the frame change expected to mark the preview dirty.
    frameSettings.setFrameOpacity(0.5f);

    assertTrue(events.contains("EditorShowState.PREVIEW_DIRTY"));
  }
}
