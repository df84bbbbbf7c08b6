/*
 * Tests the text-design panels against a selected text-design layer. selectedLayer builds an
 * ultra-design layer, attaches it to the state and selects it. show attaches a panel at 1080 x 400
 * inside a started activity, and tap scrolls to a list position and clicks it. One test taps a
 * design in the layout list and checks the layer's design, seed and UI state. Another renders four
 * masked designs through the layer's sprite and checks their word layout and drawn pixels. A third
 * flips the inversion with the option panel's toggle.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.alrolio.android.R;

import java.util.Arrays;

import ly.img.android.IMGLYProduct;
import ly.img.android.opengl.textures.CanvasTexture;
import ly.img.android.pesdk.backend.layer.TextDesignSpriteLayer;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text_design.layout.TextDesign;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignAbrilFatface;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCenteredMarker;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidth;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignPermanentMarker;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRandomMasked;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignUltra;
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData;
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow;
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The text-design panels over a selected text-design layer: the layout list (UiConfigTextDesign's designs) sets the layer's design,
 * which its sprite layer draws; the option panel's invert toggle sets its inversion.
 */
@RunWith(RobolectricTestRunner.class)
public class TextDesignPanelsTest {

  /**
   * A text-design layer as the text-design tool makes it, selected. Its GL layer (TextDesignSpriteLayer) is not in the build, so it
   * is selected without being added to the layer list (which makes the GL layer).
   */
  private static TextDesignLayerSettings selectedLayer(StateHandler stateHandler) {
    TextDesignLayerSettings layer = new TextDesignLayerSettings(new TextDesignUltra("imgly_text_design_ultra", TextDesignUltra.Companion.getUltraFonts()));
    // Attaching links the layer to the state handler, so the panels can act on it even though it
    // is not in the layer list.
    layer.attach(stateHandler);
    stateHandler.getStateModel(LayerListSettings.class).setSelectedLayer(layer);
    return layer;
  }

  /** Shows the panel in a 1080 x 400 container, as the menu does. */
  private static FrameLayout show(StateHandler stateHandler, AbstractToolPanel panel) {
    // Setup runs the activity's lifecycle, so the container below is shown in a live window.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FrameLayout container = new FrameLayout(new MenuToolPanelTest.EditorContext(stateHandler));
    activity.setContentView(container);
    panel.attach(container);
    container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
    container.layout(0, 0, 1080, 400);
    // Draining the looper runs work the panel posted while attaching, before any list is read.
    ShadowLooper.idleMainLooper();
    return container;
  }

  /** Scrolls the list to the item at [position] and taps it. */
  private static void tap(HorizontalListView list, int position) {
    // scrollToPosition is applied only at the next layout. Measuring and laying out at the current
    // size creates the holder at that position, which would otherwise be null.
    list.scrollToPosition(position);
    list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
    list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.contentHolder).performClick();
  }

  @Test
  public void layoutTapGivesTheSelectedLayerTheTappedDesignAndANewSeed() {
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), ToolPanelsTest.settingsList(IMGLYProduct.PESDK));
    // The equal-width design is added to AssetConfig here, so the layout list can hand it to the
    // layer.
    stateHandler.getStateModel(AssetConfig.class).addAsset(new TextDesignEqualWidth("imgly_text_design_equal_width", TextDesignEqualWidth.Companion.getDefaultFonts()));
    TextDesignLayerSettings layer = selectedLayer(stateHandler);
    // The seed from before the tap is kept, so the test can show that choosing a design draws a
    // new one.
    long seed = layer.getSeed();

    HorizontalListView designs = show(stateHandler, new TextDesignLayoutToolPanel(stateHandler)).findViewById(R.id.optionList);

    // The list: blocks, rotated, blocks light, equal width, ...
    tap(designs, 3);
    assertEquals("imgly_text_design_equal_width", layer.getStickerConfig().getId());
    assertNotEquals(seed, layer.getSeed());
    // The UI state records the chosen design id as well as the layer.
    assertEquals("imgly_text_design_equal_width", stateHandler.getStateModel(UiStateTextDesign.class).getTextDesignId());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void theFourMaskedDesignsOfTheListAreDrawnWithTheirLayouts() {
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), ToolPanelsTest.settingsList(IMGLYProduct.PESDK));
    LayerListSettings layers = stateHandler.getStateModel(LayerListSettings.class);
    HorizontalListView designs = show(stateHandler, new TextDesignLayoutToolPanel(stateHandler)).findViewById(R.id.optionList);

    // The list: ... watercolor (11), particles, masked speech bubble (13), its comic form (14), multiline (15).
    Object[][] chosen = {{11, TextDesignCenteredMarker.class}, {13, TextDesignRandomMasked.class},
        {14, TextDesignPermanentMarker.class}, {15, TextDesignAbrilFatface.class}};
    // Each pair holds a list position and the design class that tapping it must give the layer.
    for (Object[] choice : chosen) {
      // A new text-design layer, selected and drawn (ultra), then its design chosen in the list.
      TextDesignLayerSettings layer = new TextDesignLayerSettings(new TextDesignUltra("imgly_text_design_ultra", TextDesignUltra.Companion.getUltraFonts()));
      layer.setText("Good morning to all of you");
      layers.addLayer(layer);
      layers.setSelectedLayer(layer);
      // The sprite layer exists only because the layer was added to the list, and getLayerOrNull
      // returns it cast.
      TextDesignSpriteLayer sprite = (TextDesignSpriteLayer) layer.getLayerOrNull();
      // Bounds, a CanvasTexture and a pending render size are set before the render task runs. The
      // size is passed as one long, 400 x 200 = 80000.
      sprite.setBounds(new Rect(0, 0, 1080, 1920));
      sprite.setGlTexture(new CanvasTexture());
      sprite.setPendingRenderSize(400L * 200L);
      // Running the render task directly lays the text out with the ultra design, so there is a
      // layout to compare with later.
      sprite.getRenderTask().run();
      TextDesignLayoutData ultraLayout = sprite.getTextRenderer().getTextLayout();
      tap(designs, (Integer) choice[0]);
      ShadowLooper.idleMainLooper();
      TextDesign design = layer.getStickerConfig();
      assertSame(choice[1], design.getClass());

      // The sprite layer (attached to its settings) lays the text out anew with the chosen design and draws it.
      sprite.getRenderTask().run();
      TextDesignLayoutData layout = sprite.getTextRenderer().getTextLayout();
      // A different layout object proves that the design change caused a new layout.
      assertNotSame(ultraLayout, layout);
      // The layout must hold one word for each space-separated token of the normalized text. For
      // example, "Good morning to all of you" gives 6 if normalizing keeps its spaces.
      assertEquals(design.normalizeText(layer.getText()).split(" ").length, words(layout));
      // The height is 400 divided by the renderer's aspect, plus 1. An aspect of 2.0 gives 201,
      // and a wide aspect that truncates to 0 still gives height 1, so createBitmap never gets
      // zero.
      Bitmap bitmap = Bitmap.createBitmap(400, (int) (400 / sprite.getTextRenderer().calculateAspect()) + 1, Bitmap.Config.ARGB_8888);
      sprite.getTextRenderer().draw(new Canvas(bitmap), 400, Color.RED, false);
      int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
      bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
      // At least one pixel with non-zero alpha means the design drew something. The design id is
      // the failure message.
      assertTrue(design.getId(), Arrays.stream(pixels).anyMatch(pixel -> Color.alpha(pixel) != 0));
    }
  }

  /**
   * Adds up the words of every row in the layout, giving 0 for a layout without rows.
   */
  private static int words(TextDesignLayoutData layout) {
    int words = 0;
    for (TextDesignRow row : layout.getRows()) words += row.getWords().size();
    return words;
  }

  @Test
  public void optionPanelInvertToggleFlipsTheSelectedLayersInversion() {
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), ToolPanelsTest.settingsList(IMGLYProduct.PESDK));
    TextDesignLayerSettings layer = selectedLayer(stateHandler);

    // The quick options: add, delete, spacer, invert, ...
    HorizontalListView quickOptions = show(stateHandler, new TextDesignOptionToolPanel(stateHandler)).findViewById(R.id.quickOptionList);
    // Child 3 is the invert toggle in the order given above. It is read from laid-out children, so
    // it must be on screen at 1080 width, and a second click turns the inversion off again.
    quickOptions.getChildAt(3).findViewById(R.id.contentHolder).performClick();
    assertTrue(layer.isTextDesignInverted());
    quickOptions.getChildAt(3).findViewById(R.id.contentHolder).performClick();
    assertFalse(layer.isTextDesignInverted());
  }
}
