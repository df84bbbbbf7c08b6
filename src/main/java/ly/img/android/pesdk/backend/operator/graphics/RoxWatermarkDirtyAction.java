/*
 * Forces a full watermark update: it sets forceUpdate on the RoxWatermarkOperation caller before
 * flagging it dirty, so the flag is already set when the dirty mark is raised.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;

public final class RoxWatermarkDirtyAction implements StateCall {

    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {
        RoxWatermarkOperation op = (RoxWatermarkOperation) caller;
        op.forceUpdate = true;
        op.flagAsDirty();
    }
}
