package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.a$a;
import ly.img.android.pesdk.ui.model.state.a$b;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Mode 0 expects an EditorShowState owner; any other mode expects a UiStateMenu owner.
 */
public final class LoadSourceInfoCall implements ly.img.android.pesdk.backend.model.d.a {
    public final int mode;

    public LoadSourceInfoCall(int mode) {
        this.mode = mode;
    }

    @Override
    public final void a(ly.img.android.pesdk.backend.model.state.manager.a stateEventListener, Object owner, boolean isSync) {
        switch (mode) {
            case 0: {
                EditorShowState editorShowState = (EditorShowState) owner;
                LoadState loadState;
                loadState = stateEventListener.c(LoadState.class);
                editorShowState.C(loadState);
            }
            return;
            default: {
                UiStateMenu uiStateMenu = (UiStateMenu) owner;
                // Only the events that actually fired are forwarded, and each is posted to the
                // main thread.
                if (stateEventListener.a("LoadSettings.SOURCE")) {
                    ThreadUtils.runOnMainThread(new a$a(uiStateMenu));
                }
                if (stateEventListener.a("LayerListSettings.SELECTED_LAYER")) {
                    ThreadUtils.runOnMainThread(new a$b(uiStateMenu, stateEventListener));
                }
            }
            
        }
    }
}
