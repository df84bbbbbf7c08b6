/*
 * A thread task that, when run, asks a state listener to schedule a cancel-button update, passing
 * the button as context and the shared CancelButtonCalls.updater as the callback.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class CancelButtonUpdateTask extends ThreadUtils.ThreadTask {
    public final StateEventListener stateEventListener;
    public final CancelButton button;

    public CancelButtonUpdateTask(StateEventListener stateEventListener, CancelButton button) {
        super();
        this.stateEventListener = stateEventListener;
        this.button = button;
    }

    @Override
    public void run() {
        // The button is handed over as the context object, so the updater receives this exact
        // button when the event fires.
        stateEventListener.scheduleEvent(30, button, CancelButtonCalls.updater);
    }
}
