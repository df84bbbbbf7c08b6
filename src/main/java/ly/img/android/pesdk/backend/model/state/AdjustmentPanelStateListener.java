/*
 * Bundles three unrelated state callbacks into one StateCall class, and the constructor's integer
 * chooses which one invoke runs. Case 0 treats the target as LayerListSettings and case 1 as an
 * AdjustmentToolPanel; both check which events the manager reports as enabled and post a task to
 * the main thread. Any other value passes the current FilterSettings straight to an
 * ImageFilterViewHolder. ImageRectCallRegistry uses instance 0 as its init call.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.AdjustmentHistoryTask;
import ly.img.android.pesdk.ui.panels.AdjustmentRefreshTask;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class AdjustmentPanelStateListener implements StateCall {
  // Selects which of the bundled calls this instance performs.
  public final int callType;

  public AdjustmentPanelStateListener(int callType) {
    this.callType = callType;
  }

  @Override
  public void invoke(StateEventListener stateManager, Object targetClass, boolean z) {
    switch (callType) {
      case 0: {
        LayerListSettings layerListSettings = (LayerListSettings) targetClass;
        if (stateManager.isEnabled("EditorShowState.IMAGE_RECT")) {
          ThreadUtils.runOnMainThread(new ImageRectCallRegistry.LayerListImageRectTask(layerListSettings, stateManager));
        }
        break;
      }
      case 1: {
        AdjustmentToolPanel adjustmentToolPanel = (AdjustmentToolPanel) targetClass;
        // Any one of the three history events is enough, and a single task is posted even when
        // several are enabled.
        if (stateManager.isEnabled("HistoryState.UNDO") || stateManager.isEnabled("HistoryState.REDO") || stateManager.isEnabled("HistoryState.HISTORY_CREATED")) {
          ThreadUtils.runOnMainThread(new AdjustmentHistoryTask(adjustmentToolPanel, stateManager));
        }
        // This check runs apart from the history check, so one invoke can post both tasks.
        if (stateManager.isEnabled("ColorAdjustmentSettings.STATE_REVERTED")) {
          ThreadUtils.runOnMainThread(new AdjustmentRefreshTask(adjustmentToolPanel));
        }
        break;
      }
      default:
        ((ImageFilterViewHolder) targetClass).onValueChanged(stateManager.getStateByClass(FilterSettings.class));
        break;
    }
  }
}
