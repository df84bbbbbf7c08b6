package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Enables or disables the underlying {@link EditorRootView} depending on the current {@link ProgressState}.
 */
public final class EnableOnExportTask extends ThreadUtils.b {
  public final EditorRootView view;
  public final ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateHandler;

  public EnableOnExportTask(final EditorRootView view, final ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateHandler) {
    this.stateHandler = stateHandler;
    this.view = view;
  }

  @Override
  public void run() {
    final ProgressState progressState = stateHandler.getStateByClass(ProgressState.class);
    // The view is enabled only while flag finished (export running) of the ProgressState is not set.
    view.setEnabled(!progressState.finished.get());
  }
}
