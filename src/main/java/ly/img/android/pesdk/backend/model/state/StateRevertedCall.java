package ly.img.android.pesdk.backend.model.state;

public final class StateRevertedCall implements ly.img.android.pesdk.backend.model.d.a {
    @Override
    public final void a(ly.img.android.pesdk.backend.model.state.manager.a stateEventListener, Object owner, boolean isSync) {
        // A transform revert schedules the EditorShowState init call with the value 30.
        stateEventListener.d(30, (EditorShowState) owner, StateCallRegistry.editorShowInitCall);
    }
}
