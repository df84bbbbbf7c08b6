package ly.img.android.pesdk.backend.operator.rox;

/**
 * Marks the adjust operation dirty on every call, with no check of which event fired.
 */
public final class a implements ly.img.android.pesdk.backend.model.d.a {
    @Override
    public final void a(ly.img.android.pesdk.backend.model.state.manager.a stateEventListener, Object object, boolean isInitial) {
        RoxAdjustOperation operation = (RoxAdjustOperation) object;
        operation.flagAsDirty();
    }
}
