package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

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
 * The text-design layout panel over a selected text-design layer: its list (UiConfigTextDesign's designs) sets the layer's design.
 */
@RunWith(RobolectricTestRunner.class)
public class TextDesignPanelsTest {

  @Test
  public void layoutTapGivesTheSelectedLayerTheTappedDesignAndANewSeed() {
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), ToolPanelsTest.settingsList(IMGLYProduct.PESDK));
    stateHandler.getStateModel(AssetConfig.class).addAsset(new TextDesignEqualWidth("imgly_text_design_equal_width", TextDesignEqualWidth.Companion.getDefaultFonts()));
    // The layer as the text-design tool makes it; its GL layer (TextDesignSpriteLayer) is not in the build, so it is selected
    // without being added to the layer list (which makes the GL layer).
    TextDesignLayerSettings layer = new TextDesignLayerSettings(new TextDesignUltra("imgly_text_design_ultra", TextDesignUltra.Companion.getUltraFonts()));
    layer.attach(stateHandler);
    stateHandler.getStateModel(LayerListSettings.class).setSelectedLayer(layer);
    long seed = layer.getSeed();

    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FrameLayout container = new FrameLayout(new MenuToolPanelTest.EditorContext(stateHandler));
    activity.setContentView(container);
    new TextDesignLayoutToolPanel(stateHandler).attach(container);
    container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
    container.layout(0, 0, 1080, 400);
    ShadowLooper.idleMainLooper();
    HorizontalListView designs = container.findViewById(R.id.optionList);

    // The list: blocks, rotated, blocks light, equal width, ...; a design with no registered asset leaves the layer as it is.
    designs.getChildAt(0).findViewById(R.id.contentHolder).performClick();
    assertEquals("imgly_text_design_ultra", layer.getStickerConfig().getId());

    designs.getChildAt(3).findViewById(R.id.contentHolder).performClick();
    assertEquals("imgly_text_design_equal_width", layer.getStickerConfig().getId());
    assertNotEquals(seed, layer.getSeed());
    assertEquals("imgly_text_design_equal_width", stateHandler.getStateModel(UiStateTextDesign.class).getTextDesignId());
  }
}
