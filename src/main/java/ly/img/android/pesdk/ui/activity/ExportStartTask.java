/*
 * Thread task that holds an editor activity and, when run, calls its onExportRenderingStarts
 * method; the scheduler picks the thread.
 */
package ly.img.android.pesdk.ui.activity;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class ExportStartTask extends ThreadUtils.ThreadTask {
  public final EditorActivity activity;

  public ExportStartTask(EditorActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.onExportRenderingStarts();
  }
}
