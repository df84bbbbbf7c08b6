/*
 * Casts its target to RoxCropMaskOperation and calls flagAsDirty on it on every invocation. It
 * ignores isInitial and checks no event flag on the listener.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.operator.graphics.RoxCropMaskOperation;

public final class h implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object object, boolean isInitial) {
        RoxCropMaskOperation roxCropMaskOperation = (RoxCropMaskOperation) object;
        roxCropMaskOperation.flagAsDirty();
    }
}
