/*
 * Thread task that holds an editor activity and, when run, calls its onSourceInfoReady method; the
 * scheduler picks the thread.
 */
package ly.img.android.pesdk.ui.activity;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class SourceInfoReadyTask extends ThreadUtils.ThreadTask {
  public final EditorActivity activity;

  public SourceInfoReadyTask(EditorActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.onSourceInfoReady();
  }
}
