/*
 * Bundles three state callbacks, and callType picks one; all run on the calling thread. Case 0
 * resets TransformSettings to the current LoadState. Case 1 updates a BrushToolPanel from
 * HistoryState. Any other value sets an EditorRootView's enabled flag to the negation of
 * ProgressState.finished. SourceInfoCallRegistry maps LoadState.SOURCE_INFO to instance 0 in its
 * main-thread table.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.ui.widgets.EditorRootView;

public final class TransformStateListener implements StateCall {
  // Selects which of the bundled calls this instance performs.
  public final int callType;

  public TransformStateListener(int callType) {
    this.callType = callType;
  }

  @Override
  public void invoke(StateEventListener manager, Object targetClass, boolean isInit) {
    switch (callType) {
      case 0: {
        ((TransformSettings) targetClass).resetToImage(manager.getStateByClass(LoadState.class));
        break;
      }
      case 1: {
        ((BrushToolPanel) targetClass).onHistoryChanged(manager.getStateByClass(HistoryState.class));
        break;
      }
      default: {
        ((EditorRootView) targetClass).setEnabled(!manager.getStateByClass(ProgressState.class).finished.get());
        break;
      }
    }
  }
}
