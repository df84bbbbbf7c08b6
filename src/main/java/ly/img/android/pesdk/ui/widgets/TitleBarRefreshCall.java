/*
 * A state call that posts a TitleBarRefreshTask for its ImgLyTitleBar target through
 * ThreadUtils.runOnMainThread on every invocation, whatever initState is.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The title bar's call when a tool was entered or left: it shows the title of the tool now on top.
 */
public final class TitleBarRefreshCall implements CallProvider.StateCall {
  public final int kind;

  public TitleBarRefreshCall(int kind) {
    this.kind = kind;
  }

  @Override
  public void invoke(StateEventListener eventListener, Object target, boolean initState) {
    ThreadUtils.runOnMainThread(new TitleBarRefreshTask((ImgLyTitleBar) target));
  }
}
