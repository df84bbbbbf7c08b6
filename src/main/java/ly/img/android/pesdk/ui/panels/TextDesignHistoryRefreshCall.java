/*
 * StateCall with the same body as TextDesignUpdateCall: it casts the target to
 * TextDesignOptionToolPanel and calls updateLayerOptions, ignoring the listener and conveyorState.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;

/**
 * Updates the layer options of a {@link TextDesignOptionToolPanel}.
 */
public final class TextDesignHistoryRefreshCall implements CallProvider.StateCall {
    @Override
    public void invoke(StateEventListener eventListener, Object obj, boolean conveyorState) {
        ((TextDesignOptionToolPanel) obj).updateLayerOptions();
    }
}
