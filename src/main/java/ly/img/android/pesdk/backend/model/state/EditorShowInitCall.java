package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Init callback for EditorShowState that hands its setup task Q to ThreadUtils instead of running
 * it inline.
 */
public final class EditorShowInitCall implements ly.img.android.pesdk.backend.model.e.a {
    @Override
    public final void a(ly.img.android.pesdk.backend.model.state.manager.a stateEventListener, Object owner) {
        EditorShowState editorShowState = (EditorShowState) owner;

        Q task = new Q(editorShowState);

        ThreadUtils.Companion companion = ThreadUtils.Companion;
        companion.e(task);
    }
}
