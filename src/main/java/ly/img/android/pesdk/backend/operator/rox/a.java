/*
 * Casts its target to RoxAdjustOperation and calls flagAsDirty on it each time it is invoked,
 * whatever the event flags or isInitial are.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.operator.graphics.RoxAdjustOperation;

public final class a implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object object, boolean isInitial) {
        RoxAdjustOperation operation = (RoxAdjustOperation) object;
        operation.flagAsDirty();
    }
}
