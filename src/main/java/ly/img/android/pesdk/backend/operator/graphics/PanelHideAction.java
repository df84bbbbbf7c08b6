/*
 * Invoking it casts the caller to RoxLayerCombineOperation and calls flagAsDirty directly, so the
 * flag is already set when invoke returns and nothing is scheduled through the observer.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;

/**
 * Kind 0 marks the layer combine operation dirty: the transformation changed, so the layers are combined again.
 */
public final class PanelHideAction implements StateCall {
    public final int kind;

    public PanelHideAction(int kind) {
        this.kind = kind;
    }

    /**
     * Any other caller type throws ClassCastException.
     */
    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {
        ((RoxLayerCombineOperation) caller).flagAsDirty();
    }
}
