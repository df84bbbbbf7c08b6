/*
 * Replays, on the main thread, the brush panel's updates for events that were already enabled
 * before the panel registered. Each of three groups of event names posts its own task: history,
 * brush colour, and layer list. Several tasks can be posted from one call.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.BrushHistoryTask;
import ly.img.android.pesdk.ui.panels.BrushRefreshTask;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.ui.panels.BrushUpdateTask;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Init call of a table: kind 1 is the brush panel's (BrushPanelCalls): for the events of its table that were sent
 * before the panel registered, the panel catches up on the main thread (history, brush colour, layers).
 */
public final class BrushInitState implements StateCall {
  // Selects which of the bundled calls this instance performs.
  public final int kind;

  /**
   * The kind is stored when the object is made.
   */
  public BrushInitState(int kind) {
    this.kind = kind;
  }

  @Override
  public void invoke(StateEventListener stateManager, Object targetClass, boolean isInit) {
    // The target has to be a BrushToolPanel, or this cast throws a ClassCastException.
    BrushToolPanel target = (BrushToolPanel) targetClass;
    // Any of the three history events posts a single history task, not one task per event.
    if (stateManager.isEnabled("HistoryState.HISTORY_CREATED") || stateManager.isEnabled("HistoryState.REDO")
        || stateManager.isEnabled("HistoryState.UNDO")) {
      ThreadUtils.runOnMainThread(new BrushHistoryTask(target, stateManager));
    }
    // Matches the invalidate token that BrushSettings gives its colour property.
    if (stateManager.isEnabled("BrushSettings.COLOR")) {
      ThreadUtils.runOnMainThread(new BrushUpdateTask(target));
    }
    // A change to the list or to the selection posts one refresh task.
    if (stateManager.isEnabled("LayerListSettings.LAYER_LIST") || stateManager.isEnabled("LayerListSettings.SELECTED_LAYER")) {
      ThreadUtils.runOnMainThread(new BrushRefreshTask(target));
    }
  }
}
