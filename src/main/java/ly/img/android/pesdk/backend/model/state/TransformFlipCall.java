/*
 * Reacts to a horizontal flip by fetching the current TransformSettings from the listener and
 * applying them to the EditorShowState owner; isSync is ignored, and an owner of another type
 * makes the cast throw.
 */
package ly.img.android.pesdk.backend.model.state;

public final class TransformFlipCall implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object owner, boolean isSync) {
        EditorShowState editorShowState = (EditorShowState) owner;
        TransformSettings transformSettings;
        transformSettings = stateEventListener.getStateByClass(TransformSettings.class);
        editorShowState.applyTransformSettings(transformSettings);
    }
}
