/*
 * A thread task that keeps an EditorShowState and a listener from construction and, when run,
 * applies the listener's TransformSettings to that state. The settings are looked up in run(), not
 * in the constructor, so the task applies whatever transform is current when it executes.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Applies the current {@link TransformSettings} to an {@link EditorShowState}.
 */
public final class TransformUpdateTask extends ThreadUtils.ThreadTask {
    public final EditorShowState state;
    public final ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener;

    public TransformUpdateTask(EditorShowState state, ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener) {
        super();
        this.state = state;
        this.stateEventListener = stateEventListener;
    }

    @Override
    public final void run() {
        TransformSettings transformSettings = stateEventListener.getStateByClass(TransformSettings.class);
        state.applyTransformSettings(transformSettings);
    }
}
