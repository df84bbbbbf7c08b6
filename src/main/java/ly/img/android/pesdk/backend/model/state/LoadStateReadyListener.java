/*
 * Bundles two state callbacks, and callType picks one. Case 0 refreshes a LoadState from
 * EditorShowState on the calling thread. Any other value posts a FilterValueRunnable for an
 * ImageFilterViewHolder to the main thread. LoadStateCallRegistry registers instance 0 as the
 * synchronous call for EditorShowState.IS_READY.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.viewholder.FilterValueRunnable;
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class LoadStateReadyListener implements StateCall {
  // Selects which of the bundled calls this instance performs.
  public final int callType;

  public LoadStateReadyListener(int callType) {
    this.callType = callType;
  }

  @Override
  public void invoke(StateEventListener stateManager, Object targetClass, boolean isInit) {
    switch (callType) {
      case 0: {
        ((LoadState) targetClass).updateFromEditorState(stateManager.getStateByClass(EditorShowState.class));
        break;
      }
      default: {
        ImageFilterViewHolder target = ((ImageFilterViewHolder) targetClass);
        // Nothing is posted unless the manager reports FilterSettings.INTENSITY as enabled.
        if (stateManager.isEnabled("FilterSettings.INTENSITY")) {
          ThreadUtils.runOnMainThread(new FilterValueRunnable(target, stateManager));
        }
        break;
      }
    }
  }
}
