/*
 * Dispatches the pipette colour event to the colour option panel by casting the target to
 * ColorOptionToolPanel and calling its setPipetteColor. A target of any other type makes the cast
 * throw.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.ColorOptionToolPanel;

/**
 * The call of the pipette colour event ("ColorPipetteState.COLOR"): kind 1 hands the new pipette colour to the colour
 * option panel (ColorPipettePanelCalls).
 */
public final class ColorPipetteState2 implements StateCall {
  // Selects which of the bundled calls this instance performs.
  public final int kind;

  public ColorPipetteState2(int kind) {
    this.kind = kind;
  }

  /**
   * The same panel method is called whether or not isInit is set.
   */
  @Override
  public void invoke(StateEventListener stateManager, Object targetClass, boolean isInit) {
    ((ColorOptionToolPanel) targetClass).setPipetteColor();
  }
}
