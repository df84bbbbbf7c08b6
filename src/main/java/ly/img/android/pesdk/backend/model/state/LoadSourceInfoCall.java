/*
 * A state call chosen by mode. Mode 0 gives an EditorShowState owner the current LoadState, and
 * any other mode queues work for a UiStateMenu owner on the main thread. The two UI checks are
 * independent, so one call can post both runnables, with the tool-stack reset first.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class LoadSourceInfoCall implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    public final int mode;

    public LoadSourceInfoCall(int mode) {
        this.mode = mode;
    }

    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object owner, boolean isSync) {
        switch (mode) {
            case 0: {
                EditorShowState editorShowState = (EditorShowState) owner;
                LoadState loadState;
                loadState = stateEventListener.getStateByClass(LoadState.class);
                editorShowState.applyLoadState(loadState);
            }
            return;
            default: {
                UiStateMenu uiStateMenu = (UiStateMenu) owner;
                // Each runnable is posted only when its event is enabled in the listener; the
                // selected-layer runnable also receives the listener itself.
                if (stateEventListener.isEnabled("LoadSettings.SOURCE")) {
                    ThreadUtils.runOnMainThread(new ly.img.android.pesdk.ui.model.state.StateCallRegistry.ResetToolStackRunnable(uiStateMenu));
                }
                if (stateEventListener.isEnabled("LayerListSettings.SELECTED_LAYER")) {
                    ThreadUtils.runOnMainThread(new ly.img.android.pesdk.ui.model.state.StateCallRegistry.SelectedLayerToolRunnable(uiStateMenu, stateEventListener));
                }
            }
            
        }
    }
}
