/*
 * Bundles three state callbacks, and callType picks one. Case 0 recomputes the layer rects of
 * LayerListSettings and case 1 refreshes an AdjustmentToolPanel's options from HistoryState, both
 * on the calling thread. The default case posts position and colour updates for a ColorViewHolder
 * to the main thread. ImageRectCallRegistry registers instance 0 as its main-thread call for
 * EditorShowState.IMAGE_RECT.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import ly.img.android.pesdk.ui.viewholder.ColorValueChangedRunnable;
import ly.img.android.pesdk.ui.viewholder.PositionChangedRunnable;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class ColorPipetteStateListener implements StateCall {
  // Selects which of the bundled calls this instance performs.
  public final int callType;

  public ColorPipetteStateListener(int callType) {
    this.callType = callType;
  }

  @Override
  public void invoke(StateEventListener stateManager, Object targetClass, boolean isInit) {
    switch (callType) {
      case 0: {
        ((LayerListSettings) targetClass).updateLayerRects(stateManager.getStateByClass(EditorShowState.class));
        break;
      }
      case 1: {
        ((AdjustmentToolPanel) targetClass).updateOptionStates(stateManager.getStateByClass(HistoryState.class));
        break;
      }
      default: {
        ColorViewHolder target = ((ColorViewHolder) targetClass);
        // The two checks don't depend on each other, so when both events are enabled two separate
        // runnables are posted, the position one first.
        if (stateManager.isEnabled("ColorPipetteState.POSITION")) {
          ThreadUtils.runOnMainThread(new PositionChangedRunnable(target));
        }
        if (stateManager.isEnabled("ColorPipetteState.SMOOTH_COLOR")) {
          ThreadUtils.runOnMainThread(new ColorValueChangedRunnable(target));
        }
        break;
      }
    }
  }
}
