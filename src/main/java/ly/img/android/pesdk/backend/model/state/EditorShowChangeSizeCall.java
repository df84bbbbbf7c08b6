/*
 * Runs one of two reactions, chosen by the mode fixed at construction. Mode 0 treats the owner as
 * an EditorShowState and hands it the current LoadState. Any other mode treats the owner as a
 * UiStateMenu and resets its tool stack unless the call runs synchronously.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;

public final class EditorShowChangeSizeCall implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    public final int mode;

    public EditorShowChangeSizeCall(int mode) {
        this.mode = mode;
    }

    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object owner, boolean isSync) {
        // The owner must have the type the mode expects, or the cast throws a ClassCastException.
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
                if (!isSync) {
                    uiStateMenu.resetToolStack();
                }
            }
            
        }
    }
}
