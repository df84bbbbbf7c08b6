/*
 * Task that, when run, looks up the current ProgressState from the state handler and passes it to
 * the progress view's d method.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Refreshes the underlying {@link ProgressView} {@link ProgressView#d(ProgressState)}
 */
public final class ProgressViewUpdateTask extends ThreadUtils.b {
  public final ProgressView view;
  public final ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateHandler;

  public ProgressViewUpdateTask(final ProgressView view, final ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateHandler) {
    this.stateHandler = stateHandler;
    this.view = view;
  }

  @Override
  public void run() {
    // Fetched at run time rather than stored at construction, so each run hands the view the state
    // as it is at that moment.
    final ProgressState progressState = stateHandler.getStateByClass(ProgressState.class);
    view.d(progressState);
  }
}
