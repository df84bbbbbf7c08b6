/*
 * An init call that posts title bar tasks only for the menu events the listener has enabled: a
 * refresh task for entering or leaving a tool, and a reset task for leaving with revert. One call
 * can post both, refresh first.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Init call of the title bar: catches up on the tool changes made before the bar was registered.
 */
public final class TitleBarInitCall implements CallProvider.StateCall {
  public final int kind;

  public TitleBarInitCall(int kind) {
    this.kind = kind;
  }

  @Override
  public void invoke(StateEventListener eventListener, Object target, boolean initState) {
    ImgLyTitleBar titleBar = (ImgLyTitleBar) target;
    // A single refresh covers both events; the target must be an ImgLyTitleBar, or the cast
    // throws.
    if (eventListener.isEnabled("UiStateMenu.ENTER_TOOL") || eventListener.isEnabled("UiStateMenu.LEAVE_TOOL")) {
      ThreadUtils.runOnMainThread(new TitleBarRefreshTask(titleBar));
    }
    if (eventListener.isEnabled("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
      ThreadUtils.runOnMainThread(new TitleBarResetTask(titleBar));
    }
  }
}
