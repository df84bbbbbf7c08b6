/*
 * Task that holds one title bar and, when run, calls only that bar's d method.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Refreshes the underlying {@link ImgLyTitleBar}
 */
public final class TitleBarRefreshTask extends ThreadUtils.b {
  public final ImgLyTitleBar titleBar;

  public TitleBarRefreshTask(final ImgLyTitleBar titleBar) {
    this.titleBar = titleBar;
  }

  @Override
  public void run() {
    titleBar.d();
  }
}
