/*
 * Thread task that holds an editor activity and, when run, calls showLoadingErrorDialogIfNecessary
 * on it; the scheduler picks the thread.
 */
package ly.img.android.pesdk.ui.activity;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class ShowLoadingErrorTask extends ThreadUtils.ThreadTask {
  public final EditorActivity activity;

  public ShowLoadingErrorTask(EditorActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.showLoadingErrorDialogIfNecessary();
  }
}
