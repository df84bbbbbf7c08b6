/*
 * A thread task that, when run, schedules a visibility update for one CancelTextButton through its
 * state listener, using CancelTextButtonCalls.updater as the callback.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class CancelTextButtonUpdateTask extends ThreadUtils.ThreadTask {
    public final StateEventListener stateEventListener;
    public final CancelTextButton button;

    public CancelTextButtonUpdateTask(StateEventListener stateEventListener, CancelTextButton button) {
        super();
        this.stateEventListener = stateEventListener;
        this.button = button;
    }

    @Override
    public void run() {
        // The button goes in as the context object, which CancelTextButtonVisibilityUpdater later
        // casts back to CancelTextButton.
        stateEventListener.scheduleEvent(30, button, CancelTextButtonCalls.updater);
    }
}
