/*
 * When a transform is reverted, schedules the shared EditorShowInitCall for the EditorShowState
 * owner through the listener, passing 30 as the first scheduleEvent argument.
 */
package ly.img.android.pesdk.backend.model.state;

public final class StateRevertedCall implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object owner, boolean isSync) {
        stateEventListener.scheduleEvent(30, (EditorShowState) owner, StateCallRegistry.editorShowInitCall);
    }
}
