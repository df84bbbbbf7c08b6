/*
 * Task that keeps an AcceptTextButton visible unless the loaded source type is BROKEN. In that
 * case it becomes INVISIBLE and still occupies its layout space.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import android.view.View;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class AcceptTextButtonLoadStateRunnable extends ThreadUtils.ThreadTask {

    public final AcceptTextButton button;
    public final StateEventListener stateEventListener;

    public AcceptTextButtonLoadStateRunnable(StateEventListener stateEventListener, AcceptTextButton acceptButton) {
        super();
        this.button = acceptButton;
        this.stateEventListener = stateEventListener;
    }

    @Override
    public void run() {
        // LoadState is fetched from the listener on every run, so the current source type decides.
        LoadState loadState = stateEventListener.getStateByClass(LoadState.class);
        button.setVisibility(loadState.getSourceType() == LoadState.SourceType.BROKEN ? View.INVISIBLE : View.VISIBLE);
    }
}
