/*
 * Bundles three state callbacks, and callType picks one. Case 0 posts a TransformSourceInfoTask to
 * the main thread when LoadState.SOURCE_INFO is enabled. Case 1 updates a BrushToolPanel from
 * HistoryState. Any other value enables an EditorRootView only while ProgressState has not
 * finished. SourceInfoCallRegistry uses instance 0 as its init call.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.ui.widgets.EditorRootView;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class TransformSourceInfoListener implements StateCall {
  // Selects which of the bundled calls this instance performs.
  public final int callType;

  public TransformSourceInfoListener(int callType) {
    this.callType = callType;
  }

  @Override
  public void invoke(StateEventListener stateManager, Object targetClass, boolean isInit) {
    switch (callType) {
      case 0: {
        TransformSettings target = ((TransformSettings) targetClass);
        if (stateManager.isEnabled("LoadState.SOURCE_INFO")) {
          ThreadUtils.runOnMainThread(new SourceInfoCallRegistry.TransformSourceInfoTask(target, stateManager));
        }
        break;
      }
      case 1: {
        ((BrushToolPanel) targetClass).onHistoryChanged(stateManager.getStateByClass(HistoryState.class));
        break;
      }
      default: {
        ((EditorRootView) targetClass).setEnabled(!stateManager.getStateByClass(ProgressState.class).finished.get());
        break;
      }
    }
  }
}
