/*
 * Routes a state event to the brush panel: the target is cast to BrushToolPanel, which throws for
 * any other target, and its refresh is called the same way whether or not isInit is set.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;

/**
 * A state call: kind 1 is the brush panel's call of "LayerListSettings.SELECTED_LAYER" (BrushPanelCalls): the panel
 * binds to the brush values and the layer list again.
 */
public final class ProgressInitCall implements StateCall {
  // Selects which of the bundled calls this instance performs.
  public final int kind;

  public ProgressInitCall(int kind) {
    this.kind = kind;
  }

  @Override
  public void invoke(StateEventListener stateManager, Object targetClass, boolean isInit) {
    ((BrushToolPanel) targetClass).refresh();
  }
}
