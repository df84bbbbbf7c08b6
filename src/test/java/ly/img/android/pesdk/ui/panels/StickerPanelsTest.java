/*
 * Drives the sticker panels inside a real FragmentActivity. open either pushes a tool or keeps the
 * one the layer selection already opened, then shows the menu's active panel in a container.
 * tapFirst scrolls to, lays out and clicks the first matching list item, then idles the main
 * looper. The tests chain these steps: tap a sticker in the grid, read the selected layer from
 * LayerListSettings, re-show the panel the menu switched to, then tap flip, undo, redo or a
 * colour. Each re-show first empties the container, so findViewById finds the new panel's lists
 * and not the old panel's.
 */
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

import java.util.List;
import java.util.concurrent.TimeUnit;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerProvider;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateSticker;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.ActionItem;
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
 * selects it (one undo takes it back); the sticker's option panel then flips it and undoes the flip, and its ink colour panel
 * colorizes it.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerPanelsTest {

  /** The editor's context inside a fragment activity (the sticker panel keeps its custom-sticker fragments there). */
  static final class EditorContext extends ContextThemeWrapper implements StateHandlerProvider {
    /**
     * Returned to views inflated under this context through getStateHandler.
     */
    final StateHandler stateHandler;

    EditorContext(FragmentActivity activity, StateHandler stateHandler) {
      // The activity is the base context, so views and fragments created under this context belong
      // to that activity.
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
    // setup runs the activity through its lifecycle, so the container set as its content below
    // sits in a live window.
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    // By now a selected layer's events have opened its tool (the menu follows the selected layer); null keeps that tool.
    if (toolId != null) menu.pushTool(toolId);
    FrameLayout container = new FrameLayout(new EditorContext(activity, stateHandler));
    // Attaching the container to the activity gives the panel a window before showActivePanel lays
    // it out.
    activity.setContentView(container);
    ToolPanelsTest.showActivePanel(menu, container);
    return container;
  }

  /** Taps the list's first item (type -1) or its first option of the type (spaces aside), scrolled into view as a user would. */
  private static void tapFirst(RecyclerView list, int type) {
    DataSourceListAdapter adapter = (DataSourceListAdapter) list.getAdapter();
    for (int position = 0; position < adapter.getItemCount(); position++) {
      Object item = adapter.getEntityAt(position);
      // A negative type matches the first entity of any kind. Otherwise only OptionItems of that
      // type count, and ActionItems are skipped even when their type matches.
      if (type < 0 || (item instanceof OptionItem && !(item instanceof ActionItem) && ((OptionItem) item).type == type)) {
        list.scrollToPosition(position);
        // scrollToPosition takes effect only at the next layout. Measuring and laying out again at
        // the list's current size makes the view holder at that position exist before the click.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.contentHolder).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return;
      }
    }
    // If nothing matches, the AssertionError fails the test and names the type that was looked
    // for.
    throw new AssertionError("no item of type " + type);
  }

  @Test
  public void tappedStickerIsAddedAndSelectedAndItsFlipIsUndone() {
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), ToolPanelsTest.settingsList(IMGLYProduct.PESDK));
    FrameLayout container = open(stateHandler, "imgly_tool_sticker_selection");

    // The panel opens on the first category (the registered emoticons); its grid lists the category's stickers.
    RecyclerView grid = container.findViewById(R.id.grid);
    // The grid already has children because showActivePanel laid the panel out.
    assertTrue(grid.getChildCount() > 0);
    tapFirst(grid, -1);

    LayerListSettings layers = stateHandler.getStateModel(LayerListSettings.class);
    // The tap makes the new sticker the selected layer. The cast fails if some other layer kind is
    // selected.
    ImageStickerLayerSettings sticker = (ImageStickerLayerSettings) layers.selectedLayer;
    assertNotNull(sticker);
    // Tapping the first grid item adds the first sticker of the first category.
    assertEquals("imgly_sticker_emoticons_grin", sticker.getStickerConfigValue().getId());
    assertTrue(layers.getLayerSettingsList().contains(sticker));

    // The selected sticker makes the menu open its options by itself (the menu follows the selected layer):
    // flip (quick option 3) mirrors it, undo (9) puts it back.
    UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
    assertTrue(menu.getActivePanel() instanceof StickerOptionToolPanel);
    // The menu replaced the panel, so the old views are dropped and the new active panel is shown
    // in their place.
    container.removeAllViews();
    ToolPanelsTest.showActivePanel(menu, container);
    assertTrue(menu.getActivePanel() instanceof StickerOptionToolPanel);
    HorizontalListView quick = container.findViewById(R.id.quickOptionList);
    // Quick option type 3 is flip and type 9 is undo, as the test's comments state; tapFirst picks
    // the first option of each type.
    tapFirst(quick, 3);
    assertTrue(sticker.getHorizontalMirrored());
    tapFirst(quick, 9);
    assertFalse(sticker.getHorizontalMirrored());
    // Undoing the flip leaves the same layer instance selected.
    assertSame(sticker, layers.selectedLayer);
  }

  @Test
  public void oneUndoTakesAnAddedStickerBack() {
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), ToolPanelsTest.settingsList(IMGLYProduct.PESDK));
    LayerListSettings layers = stateHandler.getStateModel(LayerListSettings.class);
    // Counting before the tool opens gives the base: whatever layers the new state already holds.
    int layerCount = layers.getLayerSettingsList().size();
    FrameLayout container = open(stateHandler, "imgly_tool_sticker_selection");
    tapFirst(container.findViewById(R.id.grid), -1);

    // The added sticker's options opened; accepting them (nothing changed there) adds no second step.
    UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
    assertTrue(menu.getActivePanel() instanceof StickerOptionToolPanel);
    container.removeAllViews();
    ToolPanelsTest.showActivePanel(menu, container);
    // Leaving the option tool returns the menu to the main menu. The count still shows exactly one
    // added layer.
    menu.leaveTool(false);
    assertEquals(layerCount + 1, layers.getLayerSettingsList().size());
    // Back in the main menu, its undo quick option (type 0) takes the sticker back; redo (1) brings it again.
    container.removeAllViews();
    ToolPanelsTest.showActivePanel(menu, container);
    // In the main menu, type 0 is undo and type 1 is redo. One undo removes the single added
    // layer, and redo restores it, so the count moves base, base - 1 of the added one, then base +
    // 1 again.
    tapFirst(container.findViewById(R.id.quickOptionList), 0);
    assertEquals(layerCount, layers.getLayerSettingsList().size());
    tapFirst(container.findViewById(R.id.quickOptionList), 1);
    assertEquals(layerCount + 1, layers.getLayerSettingsList().size());
  }

  @Test
  public void inkColourOfAShapeStickerColorizesIt() {
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), ToolPanelsTest.settingsList(IMGLYProduct.PESDK));
    // A registered shape sticker (COLORIZED_STICKER) offers the ink colour (option 2).
    ImageStickerLayerSettings sticker = new ImageStickerLayerSettings(stateHandler.getStateModel(AssetConfig.class)
        .getAssetById(ImageStickerAsset.class, "imgly_sticker_shapes_badge_01"));
    LayerListSettings layers = stateHandler.getStateModel(LayerListSettings.class);
    layers.addLayer(sticker);
    layers.setSelectedLayer(sticker);
    FrameLayout container = open(stateHandler, null);
    // Option type 2 is the ink colour, which opens the ink colour panel checked next.
    tapFirst(container.findViewById(R.id.optionList), 2);

    UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
    assertTrue(menu.getActivePanel() instanceof ColorOptionStickerInkToolPanel);
    container.removeAllViews();
    ToolPanelsTest.showActivePanel(menu, container);
    // The sticker colours: pipette, transparent, white, gray ...
    RecyclerView colours = container.findViewById(R.id.optionList);
    // Child 3 is the fourth entry of the colour list described above. Because this works on
    // laid-out child views, that entry must be on screen at this size.
    colours.getChildAt(3).findViewById(R.id.contentHolder).performClick();
    // The expected value is the colour int stored on the layer once that entry is clicked.
    assertEquals(-8553091, sticker.getColorizeColorValue());
  }

  @Test
  public void tapWhileAStickerIsSelectedReplacesItsSticker() {
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), ToolPanelsTest.settingsList(IMGLYProduct.PESDK));
    ImageStickerLayerSettings sticker = new ImageStickerLayerSettings(stateHandler.getStateModel(AssetConfig.class)
        .getAssetById(ImageStickerAsset.class, "imgly_sticker_shapes_badge_01"));
    // A non-zero colour set beforehand makes the later reset to 0 observable.
    sticker.setColorizeColorValue(0xFF00FF00);
    LayerListSettings layers = stateHandler.getStateModel(LayerListSettings.class);
    layers.addLayer(sticker);
    layers.setSelectedLayer(sticker);
    // Counted after the sticker is added, so an unchanged count means the tap added no layer.
    int layerCount = layers.getLayerSettingsList().size();

    // The selection opened the sticker's options; its "replace" option opens the sticker list in edit mode: the tapped emoticon (no colour options) is handed to the
    // selected sticker (its layer sets the asset in the background), its colours are cleared and no layer is added.
    FrameLayout container = open(stateHandler, "imgly_tool_sticker_selection");
    // With a sticker selected, the tap hands the tapped grid sticker to that layer instead of
    // adding one.
    tapFirst(container.findViewById(R.id.grid), -1);
    assertEquals(0, sticker.getColorizeColorValue());
    assertEquals(layerCount, layers.getLayerSettingsList().size());
  }

  @Test
  public void removingTheLastCategorySelectsTheNewLastOne() {
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), ToolPanelsTest.settingsList(IMGLYProduct.PESDK));
    open(stateHandler, "imgly_tool_sticker_selection");
    List<AbstractIdItem> categories = stateHandler.getStateModel(UiConfigSticker.class).getStickerListsValue();
    // The item is removed from the live category list that the config returns, and the sticker
    // state reacts to that change.
    categories.remove(categories.size() - 1);
    // The reselect runs 100 ms later and picks the category now at the end.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    // After the removal the last index is size - 1. With five categories, for example, one is
    // removed, four remain, and index 3 must be selected.
    assertEquals(categories.size() - 1, stateHandler.getStateModel(UiStateSticker.class).getSelectedCategoryIndex());
  }
}
