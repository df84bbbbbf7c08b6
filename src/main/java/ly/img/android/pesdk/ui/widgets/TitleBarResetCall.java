package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The title bar's call when a tool was left with its changes reverted.
 */
public final class TitleBarResetCall implements CallProvider.StateCall {
  public final int kind;

  public TitleBarResetCall(int kind) {
    this.kind = kind;
  }

  @Override
  public void invoke(StateEventListener eventListener, Object target, boolean initState) {
    ThreadUtils.runOnMainThread(new TitleBarResetTask((ImgLyTitleBar) target));
  }
}
