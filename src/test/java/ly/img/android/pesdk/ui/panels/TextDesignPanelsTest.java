package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.alrolio.android.R;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidth;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignUltra;
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The text-design panels over a selected text-design layer: the layout list (UiConfigTextDesign's designs) sets the layer's design,
 * the option panel's invert toggle its inversion.
 */
@RunWith(RobolectricTestRunner.class)
public class TextDesignPanelsTest {

  /**
   * A text-design layer as the text-design tool makes it, selected. Its GL layer (TextDesignSpriteLayer) is not in the build, so it
   * is selected without being added to the layer list (which makes the GL layer).
   */
  private static TextDesignLayerSettings selectedLayer(StateHandler stateHandler) {
    TextDesignLayerSettings layer = new TextDesignLayerSettings(new TextDesignUltra("imgly_text_design_ultra", TextDesignUltra.Companion.getUltraFonts()));
    layer.attach(stateHandler);
    stateHandler.getStateModel(LayerListSettings.class).setSelectedLayer(layer);
    return layer;
  }

  /** Shows the panel in a 1080 x 400 container, as the menu does. */
  private static FrameLayout show(StateHandler stateHandler, AbstractToolPanel panel) {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FrameLayout container = new FrameLayout(new MenuToolPanelTest.EditorContext(stateHandler));
    activity.setContentView(container);
    panel.attach(container);
    container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
    container.layout(0, 0, 1080, 400);
    ShadowLooper.idleMainLooper();
    return container;
  }

  /** Scrolls the list to the item at [position] and taps it. */
  private static void tap(HorizontalListView list, int position) {
    list.scrollToPosition(position);
    list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
    list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.contentHolder).performClick();
  }

  @Test
  public void layoutTapGivesTheSelectedLayerTheTappedDesignAndANewSeed() {
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), ToolPanelsTest.settingsList(IMGLYProduct.PESDK));
    stateHandler.getStateModel(AssetConfig.class).addAsset(new TextDesignEqualWidth("imgly_text_design_equal_width", TextDesignEqualWidth.Companion.getDefaultFonts()));
    TextDesignLayerSettings layer = selectedLayer(stateHandler);
    long seed = layer.getSeed();

    HorizontalListView designs = show(stateHandler, new TextDesignLayoutToolPanel(stateHandler)).findViewById(R.id.optionList);

    // The list: blocks, rotated, blocks light, equal width, ... watercolor (11); a design with no registered asset (watercolor, its layout
    // is not in the build) leaves the layer as it is.
    tap(designs, 11);
    assertEquals("imgly_text_design_ultra", layer.getStickerConfig().getId());

    tap(designs, 3);
    assertEquals("imgly_text_design_equal_width", layer.getStickerConfig().getId());
    assertNotEquals(seed, layer.getSeed());
    assertEquals("imgly_text_design_equal_width", stateHandler.getStateModel(UiStateTextDesign.class).getTextDesignId());
  }

  @Test
  public void optionPanelInvertToggleFlipsTheSelectedLayersInversion() {
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), ToolPanelsTest.settingsList(IMGLYProduct.PESDK));
    TextDesignLayerSettings layer = selectedLayer(stateHandler);

    // The quick options: add, delete, spacer, invert, ...
    HorizontalListView quickOptions = show(stateHandler, new TextDesignOptionToolPanel(stateHandler)).findViewById(R.id.quickOptionList);
    quickOptions.getChildAt(3).findViewById(R.id.contentHolder).performClick();
    assertTrue(layer.isTextDesignInverted());
    quickOptions.getChildAt(3).findViewById(R.id.contentHolder).performClick();
    assertFalse(layer.isTextDesignInverted());
  }
}
