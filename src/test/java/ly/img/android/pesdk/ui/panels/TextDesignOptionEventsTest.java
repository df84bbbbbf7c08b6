package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.alrolio.android.R;

import java.util.concurrent.TimeUnit;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignUltra;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Layer-list and history events reach the shown text-design option panel through its call table in
 * TextDesignEventAccessors (ModelCallRegistry).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp") // all eight quick options on screen
public class TextDesignOptionEventsTest {

  @Test
  public void layerOrderAndHistoryEventsSetTheShownOptionPanelsToggles() {
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), ToolPanelsTest.settingsList(IMGLYProduct.PESDK));
    LayerListSettings layerList = stateHandler.getStateModel(LayerListSettings.class);
    TextDesignLayerSettings lower = addLayer(layerList);
    addLayer(layerList);
    // Saved as the text-design tool saves the layers it adds (saveEndState): the base the option panel's undo goes back to.
    stateHandler.getStateModel(HistoryState.class).save(0, LayerListSettings.class);
    FrameLayout container = ToolPanelsTest.openTool(stateHandler, TextDesignOptionToolPanel.class, "imgly_tool_text_design_options");

    // The quick options: add, delete, spacer, invert, bring to front, spacer, undo, redo.
    HorizontalListView quickOptions = container.findViewById(R.id.quickOptionList);
    DataSourceListAdapter adapter = (DataSourceListAdapter) quickOptions.getAdapter();
    ToggleOption toFront = (ToggleOption) adapter.getEntityAt(4);
    ToggleOption undo = (ToggleOption) adapter.getEntityAt(6);
    ToggleOption redo = (ToggleOption) adapter.getEntityAt(7);
    assertFalse(toFront.toggled);

    // Selecting the lower layer (LayerListSettings.SELECTED_LAYER) offers to bring it to front.
    layerList.setSelectedLayer(lower);
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertTrue(toFront.toggled);

    // Bringing it to front changes the list (LAYER_LIST) and saves a step (HistoryState.HISTORY_CREATED).
    tap(quickOptions, 4);
    assertFalse(toFront.toggled);
    assertTrue(undo.toggled);
    assertFalse(redo.toggled);

    // Undo (HistoryState.UNDO): the step can be redone, none is left to undo.
    tap(quickOptions, 6);
    assertTrue(redo.toggled);
    assertFalse(undo.toggled);
  }

  private static TextDesignLayerSettings addLayer(LayerListSettings layerList) {
    TextDesignLayerSettings layer = new TextDesignLayerSettings(new TextDesignUltra("imgly_text_design_ultra", TextDesignUltra.Companion.getUltraFonts()));
    layerList.addLayer(layer);
    layerList.setSelectedLayer(layer);
    return layer;
  }

  private static void tap(HorizontalListView list, int position) {
    list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.contentHolder).performClick();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
  }
}
