package ly.img.android.pesdk.backend.model.state;

/**
 * On a horizontal flip, passes the current TransformSettings to the EditorShowState.
 */
public final class TransformFlipCall implements ly.img.android.pesdk.backend.model.d.a {
    @Override
    public final void a(ly.img.android.pesdk.backend.model.state.manager.a stateEventListener, Object owner, boolean isSync) {
        EditorShowState editorShowState = (EditorShowState) owner;
        TransformSettings transformSettings;
        transformSettings = stateEventListener.c(TransformSettings.class);
        editorShowState.H(transformSettings);
    }
}
