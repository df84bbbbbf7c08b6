/*
 * Task that holds one title bar and, when run, calls only that bar's e method.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Resets the underlying {@link ImgLyTitleBar}
 * @see ImgLyTitleBar#e()
 */
public final class TitleBarResetTask extends ThreadUtils.b {
  public final ImgLyTitleBar titleBar;

  public TitleBarResetTask(final ImgLyTitleBar titleBar) {
    this.titleBar = titleBar;
  }

  @Override
  public void run() {
    titleBar.e();
  }
}
