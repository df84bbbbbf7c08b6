/*
 * Drives the text-design tool panel through two attach and detach cycles on one StateHandler and
 * checks the layer list after each. In the first cycle, detaching after typing padded text must
 * add one trimmed, selected layer that is tied to the UI state's text-design id and backed by a
 * sprite layer. In the second, the reopened panel prefills its input from the selected layer, and
 * a blank input on detach removes that layer. show builds a fresh activity and container each
 * time, so the two cycles share only the state handler.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alrolio.android.R;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.layer.TextDesignSpriteLayer;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The text-design tool's text input: accepting a text adds a text-design layer; an empty text removes it. */
@RunWith(RobolectricTestRunner.class)
public class TextDesignToolPanelTest {

  @Test
  public void acceptedTextAddsASelectedTextDesignLayerAndAnEmptyOneRemovesIt() {
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), ToolPanelsTest.settingsList(IMGLYProduct.PESDK));
    LayerListSettings layerList = stateHandler.getStateModel(LayerListSettings.class);
    // Baseline taken before any panel opens, so the later check expects exactly one added layer
    // whatever layers the settings list already brings.
    int layers = layerList.getLayerSettingsList().size();

    TextDesignToolPanel panel = show(stateHandler);
    ((EditText) panel.getPanelView().findViewById(R.id.textInputField)).setText("  Hello text design  ");
    // detach(false) is what commits the typed text; the layer assertions below only hold after it.
    panel.detach(false);

    assertEquals(layers + 1, layerList.getLayerSettingsList().size());
    TextDesignLayerSettings layer = (TextDesignLayerSettings) layerList.selectedLayer;
    // The leading and trailing spaces are gone, so the committed text is trimmed.
    assertEquals("Hello text design", layer.getText());
    assertEquals(stateHandler.getStateModel(UiStateTextDesign.class).getTextDesignId(), layer.getStickerConfig().getId());
    assertTrue(layer.getLayerOrNull() instanceof TextDesignSpriteLayer);

    // Opened again on the selected layer, the panel shows its text; clearing it removes the layer.
    panel = show(stateHandler);
    EditText input = panel.getPanelView().findViewById(R.id.textInputField);
    assertEquals("Hello text design", input.getText().toString());
    // A single space trims to an empty text, which counts as clearing it.
    input.setText(" ");
    panel.detach(false);
    assertFalse(layerList.getLayerSettingsList().contains(layer));
  }

  private static TextDesignToolPanel show(StateHandler stateHandler) {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FrameLayout container = new FrameLayout(new MenuToolPanelTest.EditorContext(stateHandler));
    activity.setContentView(container);
    TextDesignToolPanel panel = new TextDesignToolPanel(stateHandler);
    panel.attach(container);
    // Runs posted main-looper work so the panel's view is ready before the caller looks up the
    // input field.
    ShadowLooper.idleMainLooper();
    return panel;
  }
}
