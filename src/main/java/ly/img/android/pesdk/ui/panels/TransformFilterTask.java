/*
 * Thread task that, when run, reads the effective aspect from TransformSettings, stores it on the
 * frame panel, and installs a new aspect filter on the panel's frame list.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class TransformFilterTask
  extends ThreadUtils.ThreadTask
{
  public final FrameToolPanel panel;
  public final StateEventListener stateEventListener;
  
  public TransformFilterTask(FrameToolPanel paramFrameToolPanel, StateEventListener paramStateEventListener)
  {
    panel = paramFrameToolPanel;
    stateEventListener = paramStateEventListener;
  }
  
  @Override
  public final void run()
  {
    TransformSettings localTransformSettings = stateEventListener.getStateByClass(TransformSettings.class);
    // The aspect is stored before the filter is built, so the new FrameAspectFilter sees the
    // updated transformConfig.
    panel.transformConfig = localTransformSettings.getEffectiveAspect();
    FrameToolPanel.FrameAspectFilter frameFilter = new FrameToolPanel.FrameAspectFilter(panel);
    // Each run installs a fresh filter object.
    panel.getFrameList().setFilter(frameFilter);
  }
}
