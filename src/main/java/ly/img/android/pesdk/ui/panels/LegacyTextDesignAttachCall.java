/*
 * Task that, when run, has the stored event listener schedule the shared
 * LegacyTextDesignOptionCalls.configCall for the stored panel. Both references are fixed at
 * construction.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class LegacyTextDesignAttachCall extends ThreadUtils.ThreadTask {
    public final StateEventListener eventListener;
    public final LegacyTextDesignOptionToolPanel panel;

    public LegacyTextDesignAttachCall(StateEventListener eventListener, LegacyTextDesignOptionToolPanel panel) {
        this.eventListener = eventListener;
        this.panel = panel;
    }

    @Override
    public void run() {
        eventListener.scheduleEvent(
                30,
                panel,
                LegacyTextDesignOptionCalls.configCall
        );
    }
}
