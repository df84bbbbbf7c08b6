/*
 * Handles the frame config event by casting the target to FrameOptionToolPanel and calling its
 * refresh. The call is the same whether isInit is true or false.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;

/**
 * FrameSettings.FRAME_CONFIG: the frame option panel (kind 1) binds the frame config anew.
 */
public final class FrameConfigState implements CallProvider.StateCall {
  public final int kind;

  public FrameConfigState(int kind) {
    this.kind = kind;
  }

  @Override
  public void invoke(StateEventListener eventListener, Object target, boolean isInit) {
    ((FrameOptionToolPanel) target).refresh();
  }
}
