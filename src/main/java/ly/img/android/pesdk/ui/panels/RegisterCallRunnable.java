/*
 * A thread task that, when run, asks the state event listener to schedule the shared workerCall
 * for the given text design option panel.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class RegisterCallRunnable extends ThreadUtils.ThreadTask {
  public final StateEventListener stateEventListener;
  public final TextDesignOptionToolPanel panel;

  public RegisterCallRunnable(StateEventListener stateEventListener, TextDesignOptionToolPanel panel) {
    this.stateEventListener = stateEventListener;
    this.panel = panel;
  }

  @Override
  public void run() {
    // workerCall is one static object, so tasks built for different panels all schedule that same
    // call.
    stateEventListener.scheduleEvent(30, panel, ModelCallRegistry.workerCall);
  }
}
