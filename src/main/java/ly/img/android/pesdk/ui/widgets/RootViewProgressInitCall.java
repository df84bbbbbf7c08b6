/*
 * An init call that checks which progress events the listener has enabled and posts the matching
 * task for the EditorRootView target for each pair. Export events post an EnableOnExportTask and
 * loading events an EnableOnLoadingTask.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Init call of the editor root: catches up on the export and loading events fired before the root
 * was registered.
 */
public final class RootViewProgressInitCall implements CallProvider.StateCall {
  public final int kind;

  public RootViewProgressInitCall(int kind) {
    this.kind = kind;
  }

  @Override
  public void invoke(StateEventListener eventListener, Object target, boolean initState) {
    EditorRootView view = (EditorRootView) target;
    // Either event of the pair is enough, and the task is posted once per pair, not once per
    // event.
    if (eventListener.isEnabled("ProgressState.EXPORT_START") || eventListener.isEnabled("ProgressState.EXPORT_FINISH")) {
      ThreadUtils.runOnMainThread(new EnableOnExportTask(view, eventListener));
    }
    // A separate check rather than an else branch, so one call can post both tasks, the export
    // task first.
    if (eventListener.isEnabled("ProgressState.LOADING_START") || eventListener.isEnabled("ProgressState.LOADING_FINISH")) {
      ThreadUtils.runOnMainThread(new EnableOnLoadingTask(view, eventListener));
    }
  }
}
