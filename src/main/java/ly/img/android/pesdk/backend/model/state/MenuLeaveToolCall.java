/*
 * Init call for the colour option panel. When the pipette colour event is already enabled in the
 * state manager, it posts a PipetteColorTask for the panel to the main thread instead of calling
 * the panel directly. This catches a colour that arrived before the panel was there.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.ColorOptionToolPanel;
import ly.img.android.pesdk.ui.panels.PipetteColorTask;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Init call of a table: kind 1 is the colour option panel's (ColorPipettePanelCalls): if the pipette colour event was
 * sent before the panel registered, the panel takes the pipette colour on the main thread.
 */
public final class MenuLeaveToolCall implements StateCall {
  // Selects which of the bundled calls this instance performs.
  public final int kind;

  public MenuLeaveToolCall(int kind) {
    this.kind = kind;
  }

  @Override
  public void invoke(StateEventListener stateManager, Object targetClass, boolean isInit) {
    ColorOptionToolPanel target = (ColorOptionToolPanel) targetClass;
    // When the event is not enabled, nothing is posted.
    if (stateManager.isEnabled("ColorPipetteState.COLOR")) {
      ThreadUtils.runOnMainThread(new PipetteColorTask(target));
    }
  }
}
