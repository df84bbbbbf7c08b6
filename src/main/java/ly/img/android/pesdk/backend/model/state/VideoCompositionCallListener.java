/*
 * Bundles three state callbacks, and callType picks one. Case 0 makes VideoCompositionSettings
 * sync its parts. Case 1 has a BrushToolPanel update its options. Any other value enables an
 * EditorRootView only while ProgressState has not started.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.ui.widgets.EditorRootView;

public final class VideoCompositionCallListener implements StateCall {
  // Selects which of the bundled calls this instance performs.
  public final int callType;

  public VideoCompositionCallListener(int callType) {
    this.callType = callType;
  }

  @Override
  public void invoke(StateEventListener stateManager, Object targetClass, boolean isInit) {
    switch (callType) {
      case 0: {
        ((VideoCompositionSettings) targetClass).syncParts();
        break;
      }
      case 1: {
        ((BrushToolPanel) targetClass).updateOptions();
        break;
      }
      default: {
        ((EditorRootView) targetClass).setEnabled(!stateManager.getStateByClass(ProgressState.class).started.get());
        break;
      }
    }
  }
}
