/*
 * Thread task whose run only tells the held adjustment panel to apply its seek mode, so that call
 * can be posted to another thread.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class AdjustmentRefreshTask
  extends ThreadUtils.ThreadTask
{
  public final AdjustmentToolPanel panel;
  
  public AdjustmentRefreshTask(AdjustmentToolPanel paramAdjustmentToolPanel)
  {
    panel = paramAdjustmentToolPanel;
  }
  
  @Override
  public final void run()
  {
    panel.applySeekMode();
  }
}
