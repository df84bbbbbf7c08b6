/*
 * Bundles three state callbacks, and callType picks one. Case 0 refreshes a LoadState from
 * EditorShowState. Case 1 hands the brush panel's save-state call to the manager's scheduler
 * instead of running it. Any other value passes the current OverlaySettings to an
 * OverlayViewHolder. LoadStateCallRegistry registers instance 0 as the synchronous call for
 * LoadSettings.SOURCE.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.BrushPanelCalls;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;

public final class OverlayStateListener implements StateCall {
  // Selects which of the bundled calls this instance performs.
  public final int callType;

  public OverlayStateListener(int callType) {
    this.callType = callType;
  }

  @Override
  public void invoke(StateEventListener stateManager, Object targetClass, boolean isInit) {
    switch (callType) {
      case 0: {
        ((LoadState) targetClass).updateFromEditorState(stateManager.getStateByClass(EditorShowState.class));
        break;
      }
      case 1: {
        // The save call is deferred through the manager and not run here; the 30 is passed through
        // as it stands.
        stateManager.scheduleEvent(30, (BrushToolPanel) targetClass, BrushPanelCalls.saveStateListener);
        break;
      }
      default: {
        ((OverlayViewHolder) targetClass).onValueChanged(stateManager.getStateByClass(OverlaySettings.class));
        break;
      }
    }
  }
}
