/*
 * Opens the adjustment tool through the ToolPanelsTest helpers and follows the undo and redo
 * toggles, which are the panel's first two quick options. Opening and closing the brightness
 * slider around a brightness change should turn undo on. Tapping undo with the slider closed
 * should then turn redo on and undo off. Each tap drains the main looper, so the history events
 * have reached the panel before the toggles are asserted.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.alrolio.android.R;

import java.util.concurrent.TimeUnit;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * History events reach a shown tool panel through its call table in the generated accessor maps
 * (AdjustmentEventAccessors: AdjustmentPanelCalls).
 */
@RunWith(RobolectricTestRunner.class)
public class PanelEventTablesTest {

  @Test
  public void adjustmentStepsTurnThePanelsUndoAndRedoTogglesOn() {
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), ToolPanelsTest.settingsList(IMGLYProduct.PESDK));
    FrameLayout container = ToolPanelsTest.openTool(stateHandler, AdjustmentToolPanel.class, "imgly_tool_adjustment");
    AdjustmentToolPanel panel = (AdjustmentToolPanel) stateHandler.getStateModel(UiStateMenu.class).getActivePanel();
    ToggleOption undo = (ToggleOption) panel.quickOptions.get(0);
    ToggleOption redo = (ToggleOption) panel.quickOptions.get(1);
    assertFalse(undo.toggled);

    // Closing the brightness slider after a change saves a step of the tool's own history (HistoryState.HISTORY_CREATED).
    HorizontalListView options = container.findViewById(R.id.optionList);
    // The first tap on item 1 opens the slider and the second closes it. The brightness set in
    // between is the change that closing saves as a step.
    tap(options, 1);
    stateHandler.getStateModel(ColorAdjustmentSettings.class).setBrightness(0.5f);
    tap(options, 1);
    assertTrue(undo.toggled);
    assertFalse(redo.toggled);

    // Undo (HistoryState.UNDO) with the slider closed steps back: redo on, undo off; the panel's
    // refresh on the reverted state saves no new step, so the step to redo stays.
    tap(container.findViewById(R.id.quickOptionList), 0);
    assertTrue(redo.toggled);
    assertFalse(undo.toggled);
  }

  /**
   * findViewHolderForAdapterPosition returns a holder only for a laid-out item, so the position
   * must be on screen. The click goes to the item's contentHolder view, and idling up to one
   * second lets delayed posts on the main thread run before the caller asserts.
   */
  private static void tap(HorizontalListView list, int position) {
    list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.contentHolder).performClick();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
  }
}
