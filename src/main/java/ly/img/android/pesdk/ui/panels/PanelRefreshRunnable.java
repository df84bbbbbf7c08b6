/*
 * A thread task that calls updateLayerOptions on the text design option panel it was built with.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class PanelRefreshRunnable extends ThreadUtils.ThreadTask {
  public final TextDesignOptionToolPanel panel;

  public PanelRefreshRunnable(TextDesignOptionToolPanel panel) {
    this.panel = panel;
  }

  @Override
  public void run() {
    panel.updateLayerOptions();
  }
}
