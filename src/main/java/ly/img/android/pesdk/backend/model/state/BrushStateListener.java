/*
 * Bundles three state callbacks, and callType picks one. Case 0 refreshes a LoadState from
 * EditorShowState when the readiness or source event is enabled. Case 1 refreshes a BrushToolPanel
 * with no event check. Any other value posts an intensity update for an OverlayViewHolder to the
 * main thread. LoadStateCallRegistry uses instance 0 as its init call.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.ui.viewholder.OverlayValueRunnable;
import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class BrushStateListener implements StateCall {
  // Selects which of the bundled calls this instance performs.
  public final int callType;

  public BrushStateListener(int callType) {
    this.callType = callType;
  }

  @Override
  public void invoke(StateEventListener stateManager, Object targetClass, boolean isInit) {
    switch (callType) {
      case 0: {
        LoadState target = ((LoadState) targetClass);
        // Either event triggers one update, and with neither enabled the LoadState is left
        // unchanged.
        if (stateManager.isEnabled("EditorShowState.IS_READY") || stateManager.isEnabled("LoadSettings.SOURCE")) {
          target.updateFromEditorState(stateManager.getStateByClass(EditorShowState.class));
        }
        break;
      }
      case 1: {
        ((BrushToolPanel) targetClass).refreshPanel();
        break;
      }
      default: {
        OverlayViewHolder target = ((OverlayViewHolder) targetClass);
        if (stateManager.isEnabled("OverlaySettings.INTENSITY")) {
          ThreadUtils.runOnMainThread(new OverlayValueRunnable(target, stateManager));
        }
        break;
      }
    }
  }
}
