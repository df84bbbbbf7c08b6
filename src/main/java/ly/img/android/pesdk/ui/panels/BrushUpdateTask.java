/*
 * Thread task whose run calls updateBrushSettings on the held brush panel, so the update can be
 * posted to a chosen thread.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class BrushUpdateTask
  extends ThreadUtils.ThreadTask
{
  public final BrushToolPanel panel;
  
  public BrushUpdateTask(BrushToolPanel paramBrushToolPanel)
  {
    panel = paramBrushToolPanel;
  }
  
  @Override
  public final void run()
  {
    panel.updateBrushSettings();
  }
}
