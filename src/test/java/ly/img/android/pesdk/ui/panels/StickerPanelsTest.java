package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alrolio.android.R;

import java.util.concurrent.TimeUnit;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerProvider;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The sticker tool as the menu opens it: a tap on a sticker of the registered categories adds a sticker layer and
 * selects it; the sticker's option panel then flips it and undoes the flip.
 */
// The panels sit in a real window: a screen wide enough for the whole quick option row (undo/redo at its end).
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w640dp")
public class StickerPanelsTest {

  /** The editor's context inside a fragment activity (the sticker panel keeps its custom-sticker fragments there). */
  static final class EditorContext extends ContextThemeWrapper implements StateHandlerProvider {
    final StateHandler stateHandler;

    EditorContext(FragmentActivity activity, StateHandler stateHandler) {
      super(activity, androidx.appcompat.R.style.Theme_AppCompat);
      this.stateHandler = stateHandler;
    }

    @NotNull
    @Override
    public StateHandler getStateHandler() {
      return stateHandler;
    }
  }

  private static FrameLayout open(StateHandler stateHandler, String toolId) {
    UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
    menu.pushTool(toolId);
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    FrameLayout container = new FrameLayout(new EditorContext(activity, stateHandler));
    activity.setContentView(container);
    ToolPanelsTest.showActivePanel(menu, container);
    return container;
  }

  private static void tapFirst(RecyclerView list, int type) {
    for (int i = 0; i < list.getChildCount(); i++) {
      View child = list.getChildAt(i);
      Object item = ((ly.img.android.pesdk.ui.adapter.DataSourceListAdapter) list.getAdapter())
          .getEntityAt(list.getChildAdapterPosition(child));
      if (type < 0 || (item instanceof OptionItem && ((OptionItem) item).type == type)) {
        child.findViewById(R.id.contentHolder).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return;
      }
    }
    throw new AssertionError("no item of type " + type);
  }

  @Test
  public void tappedStickerIsAddedAndSelectedAndItsFlipIsUndone() {
    UiState.UiLinkers.linkPanel(new PanelData(StickerToolPanel.class, "imgly_tool_sticker_selection"));
    UiState.UiLinkers.linkPanel(new PanelData(StickerOptionToolPanel.class, "imgly_tool_sticker_options"));
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), ToolPanelsTest.settingsList(IMGLYProduct.PESDK));
    FrameLayout container = open(stateHandler, "imgly_tool_sticker_selection");

    // The panel opens on the first category (the registered emoticons); its grid lists the category's stickers.
    RecyclerView grid = container.findViewById(R.id.grid);
    assertTrue(grid.getChildCount() > 0);
    tapFirst(grid, -1);

    LayerListSettings layers = stateHandler.getStateModel(LayerListSettings.class);
    ImageStickerLayerSettings sticker = (ImageStickerLayerSettings) layers.selectedLayer;
    assertNotNull(sticker);
    assertEquals("imgly_sticker_emoticons_grin", sticker.getStickerConfigValue().getId());
    assertTrue(layers.getLayerSettingsList().contains(sticker));

    // The selected sticker's options: flip (quick option 3) mirrors it, undo (9) puts it back.
    UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
    menu.replaceActiveTool("imgly_tool_sticker_options");
    container.removeAllViews();
    ToolPanelsTest.showActivePanel(menu, container);
    assertTrue(menu.getActivePanel() instanceof StickerOptionToolPanel);
    HorizontalListView quick = container.findViewById(R.id.quickOptionList);
    tapFirst(quick, 3);
    assertTrue(sticker.getHorizontalMirrored());
    tapFirst(quick, 9);
    assertFalse(sticker.getHorizontalMirrored());
    assertSame(sticker, layers.selectedLayer);
  }
}
