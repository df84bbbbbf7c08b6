package ly.img.android.pesdk.backend.operator.rox;

/**
 * Flags the focus operation dirty on every call, with no event check.
 */
public final class q implements ly.img.android.pesdk.backend.model.d.a {
    @Override
    public final void a(ly.img.android.pesdk.backend.model.state.manager.a stateEventListener, Object object,  boolean isInitial) {
        RoxFocusOperation operation = (RoxFocusOperation) object;
        operation.flagAsDirty();
    }
}
