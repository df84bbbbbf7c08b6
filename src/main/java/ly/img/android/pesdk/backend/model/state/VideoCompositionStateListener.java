/*
 * Bundles three state callbacks, and callType picks one. Case 0 marks VideoCompositionSettings
 * dirty. Case 1 updates a BrushToolPanel from HistoryState. Any other value enables an
 * EditorRootView only while ProgressState has not started.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.ui.widgets.EditorRootView;

public final class VideoCompositionStateListener implements StateCall {
  // Selects which of the bundled calls this instance performs.
  public final int callType;

  public VideoCompositionStateListener(int callType) {
    this.callType = callType;
  }

  @Override
  public void invoke(StateEventListener stateManager, Object targetClass, boolean isInit) {
    switch (callType) {
      case 0: {
        VideoCompositionSettings target = (VideoCompositionSettings) targetClass;
        // This call only raises the flag; it recomputes nothing and looks up no state from the
        // manager.
        target.dirty = true;
        break;
      }
      case 1: {
        ((BrushToolPanel) targetClass).onHistoryChanged(stateManager.getStateByClass(HistoryState.class));
        break;
      }
      default: {
        ((EditorRootView) targetClass).setEnabled(!stateManager.getStateByClass(ProgressState.class).started.get());
        break;
      }
    }
  }
}
