/*
 * Thread task whose run calls refresh on the held brush panel, so that refresh can be scheduled on
 * a chosen thread.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class BrushRefreshTask
  extends ThreadUtils.ThreadTask
{
  public final BrushToolPanel panel;
  
  public BrushRefreshTask(BrushToolPanel paramBrushToolPanel)
  {
    panel = paramBrushToolPanel;
  }
  
  @Override
  public final void run()
  {
    panel.refresh();
  }
}
