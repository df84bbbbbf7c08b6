/*
 * Task that, when run, looks up the current ProgressState from the state handler and passes it to
 * the progress view's c method.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Resets the underlying {@link ProgressView} from the current {@link ProgressState}.
 */
public final class ProgressViewResetTask extends ThreadUtils.b {
  public final ProgressView view;
  public final ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateHandler;

  public ProgressViewResetTask(final ProgressView view, final ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateHandler) {
    this.stateHandler = stateHandler;
    this.view = view;
  }

  @Override
  public void run() {
    // The state is fetched at run time, not in the constructor, so the view gets whatever state
    // holds when the task executes.
    final ProgressState progressState = stateHandler.getStateByClass(ProgressState.class);
    view.c(progressState);
  }
}
