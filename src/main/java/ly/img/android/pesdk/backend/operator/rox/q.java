/*
 * Casts its target to RoxFocusOperation and calls flagAsDirty on it every time it is invoked,
 * without reading the listener's event flags or isInitial.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.operator.graphics.RoxFocusOperation;

public final class q implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object object,  boolean isInitial) {
        RoxFocusOperation operation = (RoxFocusOperation) object;
        operation.flagAsDirty();
    }
}
