/*
 * Thread task whose run calls refresh on the held frame option panel, so the refresh can be queued
 * on a chosen thread.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class FrameRefreshTask
  extends ThreadUtils.ThreadTask
{
  public final FrameOptionToolPanel panel;
  
  public FrameRefreshTask(FrameOptionToolPanel paramFrameOptionToolPanel)
  {
    panel = paramFrameOptionToolPanel;
  }
  
  @Override
  public final void run()
  {
    panel.refresh();
  }
}
