/*
 * Thread task whose run calls updateOptions on the held frame option panel, so the update can be
 * posted to a chosen thread.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class FrameUpdateTask
  extends ThreadUtils.ThreadTask
{
  public final FrameOptionToolPanel panel;
  
  public FrameUpdateTask(FrameOptionToolPanel paramFrameOptionToolPanel)
  {
    panel = paramFrameOptionToolPanel;
  }
  
  @Override
  public final void run()
  {
    panel.updateOptions();
  }
}
