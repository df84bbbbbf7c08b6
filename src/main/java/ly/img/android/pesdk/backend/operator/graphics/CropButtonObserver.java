/*
 * Sets an AcceptButton's visibility from the LoadState's source type: INVISIBLE when it is BROKEN,
 * VISIBLE for every other type. It calls setVisibility directly, so, as with any Android view, it
 * must run on the main thread.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import android.view.View;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;

/**
 * The AcceptButton's source-info call (kind 2): a broken source hides the button.
 */
public final class CropButtonObserver implements StateCall {
    public final int kind;

    public CropButtonObserver(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {
        // Casting fails with ClassCastException unless the caller is an AcceptButton.
        AcceptButton button = (AcceptButton) caller;
        LoadState loadState = observer.getStateByClass(LoadState.class);
        // INVISIBLE rather than GONE keeps the button's space in the title bar.
        button.setVisibility(loadState.getSourceType() == LoadState.SourceType.BROKEN ? View.INVISIBLE : View.VISIBLE);
    }
}
