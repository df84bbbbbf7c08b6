/*
 * Exercises the text tool through UiStateMenu. Typed text becomes a new TextLayerSettings when the
 * tool is left, and the option panels opened from the selected layer change its colour and font. A
 * TextGlLayer then draws the result into a bitmap, and HistoryState undo and redo move between the
 * recorded states. A second test checks TextLayerSettings.setPosition on its own. The tap helper
 * and ToolPanelsTest's openTool and showActivePanel drive the views, and each step relies on the
 * menu's new active panel being attached before its list is tapped.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alrolio.android.R;

import java.util.concurrent.TimeUnit;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.layer.TextGlLayer;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.config.TextStickerConfig;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text.TextRenderer;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The text tool as the menu opens it (registered by TextToolRegistration): the typed text becomes a selected text layer
 * whose GL layer draws it, its colour and font panels change it, and undo takes the accepted change back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToolPanelsTest {

  /** Taps an item of the panel's list (R.id.optionList). */
  private static void tap(AbstractToolPanel panel, int position) {
    ((HorizontalListView) panel.getPanelView().findViewById(R.id.optionList)).getChildAt(position).findViewById(R.id.contentHolder).performClick();
  }

  @Test
  public void typedTextBecomesALayerThatDrawsAndItsPanelsChangeIt() {
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), ToolPanelsTest.settingsList(IMGLYProduct.PESDK));
    LayerListSettings layerList = stateHandler.getStateModel(LayerListSettings.class);
    HistoryState history = stateHandler.getStateModel(HistoryState.class);
    // Gives the history a starting entry for the layer list before any tool change is made.
    history.save(0, LayerListSettings.class);
    UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);

    FrameLayout container = ToolPanelsTest.openTool(stateHandler, TextToolPanel.class, "imgly_tool_text");
    ((EditText) container.findViewById(R.id.textInputField)).setText("Hello");
    // Leaving with false accepts the tool, so the text is committed; the one-second idle lets the
    // menu's posted work finish before the layer is read.
    menu.leaveTool(false);
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

    // Accepted: a new text layer with the default (white, centred) text, selected, its options as the active tool.
    TextLayerSettings text = (TextLayerSettings) layerList.selectedLayer;
    assertEquals("Hello", text.getStickerConfig().text);
    assertEquals(Color.WHITE, text.getStickerConfig().color);
    // The new layer is appended, so it is the last entry of the list.
    assertSame(text, layerList.getLayerSettingsList().get(layerList.getLayerSettingsList().size() - 1));
    assertTrue(text.getLayerOrNull() instanceof TextGlLayer);
    // The menu opens the selected layer's tool (UiStateMenu's SELECTED_LAYER call; its accessor map is not in the build).
    menu.replaceActiveTool(text.getToolId());
    assertTrue(menu.getActivePanel() instanceof TextOptionToolPanel);

    // Options (PESDK): font, colour, background colour, alignment. Colours: none, white, gray, black, ...
    container.removeAllViews();
    ToolPanelsTest.showActivePanel(menu, container);
    AbstractToolPanel options = menu.getActivePanel();
    // Index 1 is the colour entry in the option order given above.
    tap(options, 1);
    ToolPanelsTest.showActivePanel(menu, container);
    assertTrue(menu.getActivePanel() instanceof ColorOptionTextForegroundToolPanel);
    // Index 3 of the colour list (none, white, gray, black) is black.
    tap(menu.getActivePanel(), 3);
    assertEquals(Color.BLACK, text.getStickerConfig().color);
    // Leaving the colour panel goes back to the option panel, whose list is tapped again through
    // the options reference held above.
    menu.leaveTool(false);
    tap(options, 0);
    ToolPanelsTest.showActivePanel(menu, container);
    assertTrue(menu.getActivePanel() instanceof TextFontOptionToolPanel);
    // The program's font list (the font pack sdk_init sets): Aleo Bold, Ostrich Sans Black, ...
    tap(menu.getActivePanel(), 1);
    // Index 1 of the font list is the second font, Ostrich Sans Black.
    assertEquals("imgly_font_ostrich_sans_black", text.getStickerConfig().font.getId());

    // The layer draws the text in its colour on the transparent default background.
    TextStickerConfig config = text.getStickerConfig();
    // A standalone renderer is set up from the layer's config (typeface, alignment, text), so
    // drawText can be called on a plain canvas.
    TextRenderer renderer = new TextRenderer();
    renderer.getTextPaint().setTypeface(config.font.loadTypeface());
    renderer.getTextPaint().setTextAlign(config.align);
    renderer.setText(config.text);
    renderer.updateTextPaint(true);
    renderer.layoutText();
    TextRenderer.WorkerSafeTextDrawer drawer = renderer.getWorkerSafe();
    drawer.reset();
    // These are the text's own bounds; the canvas is scaled so they fill the 400 x 100 bitmap, so
    // a 200 x 50 box gives a scale of 2 on both axes.
    MultiRect box = drawer.obtainRealRectWithBounds();
    Bitmap bitmap = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.scale(400f / box.width(), 100f / box.height());
    // Recycled once its width and height have been used for the scale.
    box.recycle();
    ((TextGlLayer) text.getLayerOrNull()).drawText(canvas, config, drawer);
    // Counts opaque pixels (alpha above 200), and each must be near black (every channel under 60)
    // because black was chosen. More than 400 of the 40,000 pixels must be inked, so an empty
    // drawing fails.
    int inked = 0;
    for (int x = 0; x < 400; x++) {
      for (int y = 0; y < 100; y++) {
        int pixel = bitmap.getPixel(x, y);
        if (Color.alpha(pixel) > 200) {
          inked++;
          assertTrue(Color.red(pixel) < 60 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
        }
      }
    }
    assertTrue("inked pixels " + inked, inked > 400);

    // Undo goes back to the text as it was added (the accepted colour panel made the last step), redo forward again.
    history.undo(0);
    assertEquals(Color.WHITE, text.getStickerConfig().color);
    // The font change is rolled back by the same single undo.
    assertEquals("imgly_font_aleo_bold", text.getStickerConfig().font.getId());
    history.redo(0);
    assertEquals(Color.BLACK, text.getStickerConfig().color);
  }

  @Test
  public void textSizeIsClampedAndTheWidthShrinksWithIt() {
    TextLayerSettings text = new TextLayerSettings();
    // Asked for a size of 2.0 and a width of 0.8, the layer reports 1.5 and 0.6: the size is
    // capped at 1.5 and the width scales by the same factor, 0.8 × 1.5 / 2.0 = 0.6.
    text.setPosition(0.5, 0.5, 2.0, 0.8, 0f);
    assertEquals(1.5, text.getStickerTextSizeValue(), 1e-9);
    assertEquals(0.6, text.getStickerWidthValue(), 1e-9);
    // Setting a position also marks the layer as having its initial position.
    assertTrue(text.getHasInitialPosition());
  }
}
