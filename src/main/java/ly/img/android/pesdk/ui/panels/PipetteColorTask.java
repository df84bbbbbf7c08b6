/*
 * Thread task whose run calls setPipetteColor on the held color option panel, so that call can be
 * scheduled on a chosen thread.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class PipetteColorTask
  extends ThreadUtils.ThreadTask
{
  public final ColorOptionToolPanel panel;
  
  public PipetteColorTask(ColorOptionToolPanel paramColorOptionToolPanel)
  {
    panel = paramColorOptionToolPanel;
  }
  
  @Override
  public final void run()
  {
    panel.setPipetteColor();
  }
}
