package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.widgets.buttons.CancelButton;
import ly.img.android.pesdk.ui.widgets.buttons.CancelButtonCalls;

/**
 * State call shared by the {@link StickerOptionToolPanel} (kind 0) and the {@link CancelButton} (any other kind).
 */
public final class IndexedToolCall implements CallProvider.StateCall {

    /**
     * 0 selects the sticker panel path; any other value takes the cancel-button path.
     */
    public final int kind;

    /**
     * @param kind To specify which call will be executed
     */
    public IndexedToolCall(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(StateEventListener eventListener, Object obj, boolean conveyorState) {
        // The runtime type of obj must match the kind, otherwise the cast throws
        // ClassCastException.
        switch (kind) {
            // See StickerOptionCalls
            case 0:
                StickerOptionToolPanel panel = (StickerOptionToolPanel) obj;
                // Toggles are updated before the seek bar is animated, so the animation starts
                // from current state.
                panel.updateHistoryToggles(eventListener.getStateByClass(HistoryState.class));
                panel.animateSeekBar();
                break;
            default:
                // Any nonzero kind, including a negative one, schedules the cancel button's state
                // callback.
                eventListener.scheduleEvent(30, (CancelButton) obj, CancelButtonCalls.updater);
                break;
        }
    }
}
