package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;

/**
 * Schedules the config call for a {@link TextDesignOptionToolPanel} unless the conveyor state is set.
 */
public final class TextDesignDeferredAttachCall implements CallProvider.StateCall {
    /**
     * obj must be a TextDesignOptionToolPanel.
     */
    @Override
    public void invoke(StateEventListener eventListener, Object obj, boolean conveyorState) {
        TextDesignOptionToolPanel panel = (TextDesignOptionToolPanel) obj;
        // When conveyorState is set, nothing is scheduled.
        if (conveyorState) {
            return;
        }
        eventListener.scheduleEvent(
                30,
                panel,
                ModelCallRegistry.workerCall
        );
    }
}
