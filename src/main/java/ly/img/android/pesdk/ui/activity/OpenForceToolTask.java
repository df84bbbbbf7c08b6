/*
 * Thread task that holds an editor activity and, when run, calls its openForceTool method; the
 * scheduler picks the thread.
 */
package ly.img.android.pesdk.ui.activity;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class OpenForceToolTask extends ThreadUtils.ThreadTask {
  public final EditorActivity activity;

  public OpenForceToolTask(EditorActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.openForceTool();
  }
}
