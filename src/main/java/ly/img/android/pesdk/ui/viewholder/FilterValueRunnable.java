/*
 * Thread task that, when run, fetches FilterSettings from the given state handler and passes it to
 * the image filter view holder's onValueChanged. The lookup happens at run time rather than at
 * construction, so the holder receives whatever settings exist when the task executes.
 */
package ly.img.android.pesdk.ui.viewholder;

import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class FilterValueRunnable extends ThreadUtils.ThreadTask {
    public final ImageFilterViewHolder holder;
    public final StateEventListener stateHandler;

    public FilterValueRunnable(ImageFilterViewHolder holder, StateEventListener stateHandler) {
        super();
        this.holder = holder;
        this.stateHandler = stateHandler;
    }

    @Override
    public final void run() {
        FilterSettings settings = stateHandler.getStateByClass(FilterSettings.class);
        holder.onValueChanged(settings);
    }
}
