/*
 * Thread task that, when run, fetches OverlaySettings from the given state handler and passes it
 * to the overlay view holder's onValueChanged. The settings are looked up at execution time, not
 * at construction, so the holder gets the state current when the task runs.
 */
package ly.img.android.pesdk.ui.viewholder;

import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class OverlayValueRunnable extends ThreadUtils.ThreadTask {
    public final OverlayViewHolder holder;
    public final StateEventListener stateHandler;

    public OverlayValueRunnable(OverlayViewHolder holder, StateEventListener stateHandler) {
        super();
        this.holder = holder;
        this.stateHandler = stateHandler;
    }

    @Override
    public final void run() {
        OverlaySettings settings = stateHandler.getStateByClass(OverlaySettings.class);
        holder.onValueChanged(settings);
    }
}
