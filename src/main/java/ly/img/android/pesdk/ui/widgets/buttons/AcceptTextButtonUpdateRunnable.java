/*
 * Task that has the state listener schedule the shared AcceptTextButtonUpdater for this button,
 * instead of updating the button inline.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class AcceptTextButtonUpdateRunnable extends ThreadUtils.ThreadTask {

    public final StateEventListener stateEventListener;
    public final AcceptTextButton button;

    public AcceptTextButtonUpdateRunnable(StateEventListener stateEventListener, AcceptTextButton acceptButton) {
        super();
        this.stateEventListener = stateEventListener;
        this.button = acceptButton;
    }

    @Override
    public void run() {
        // The button goes in as the object that the updater casts back to AcceptTextButton.
        stateEventListener.scheduleEvent(30, button, AcceptTextButtonStateCalls.updater);
    }
}
