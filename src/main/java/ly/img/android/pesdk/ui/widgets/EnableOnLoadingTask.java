package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Enables or disables the underlying {@link EditorRootView} depending on the current {@link ProgressState}.
 */
public final class EnableOnLoadingTask extends ThreadUtils.b {
  public final EditorRootView view;
  public final ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateHandler;

  public EnableOnLoadingTask(final EditorRootView view, final ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateHandler) {
    this.stateHandler = stateHandler;
    this.view = view;
  }

  @Override
  public void run() {
    final ProgressState progressState = stateHandler.getStateByClass(ProgressState.class);
    // The view is enabled only while flag started (loading) of the ProgressState is not set.
    view.setEnabled(!progressState.started.get());
  }
}
