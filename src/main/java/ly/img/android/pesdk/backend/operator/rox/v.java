package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.panels.o$a;
import ly.img.android.pesdk.ui.panels.o$b;
import ly.img.android.pesdk.ui.panels.o$c;
import ly.img.android.pesdk.ui.panels.o$d;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * State event callback; the field {@code a} selects which owner type is handled.
 */
public final class v implements ly.img.android.pesdk.backend.model.d.a {
    public final int a;

    public v(int type) {
        a = type;
    }

    /**
     * Each case casts the owner to a different type, so an instance must only be registered with
     * owners matching its a value, or the cast throws ClassCastException.
     */
    @Override
    public final void a(ly.img.android.pesdk.backend.model.state.manager.a stateHandler, final Object owner, boolean eventFired) {
        switch (a) {
            case 0: {
                final RoxLayerCombineOperation operation = (RoxLayerCombineOperation) owner;
                operation.flagAsDirty();
                break;
            }
            case 1: {
                final MenuToolPanel menuToolPanel = (MenuToolPanel) owner;
                // The supported and unsupported checks are independent, so if both events are
                // pending in one call both tasks are posted, in this order.
                if (stateHandler.a("BackgroundRemovalState.IS_SUPPORTED")) {
                    ThreadUtils.runOnMainThread(new o$a(menuToolPanel));
                }
                if (stateHandler.a("BackgroundRemovalState.IS_UNSUPPORTED")) {
                    ThreadUtils.runOnMainThread(new o$b(menuToolPanel));
                }

                if (stateHandler.a("UiStateMenu.TOOL_STACK_CHANGED")) {
                    ThreadUtils.runOnMainThread(new o$c(stateHandler, menuToolPanel));
                }

                // Any one of these events is enough; the panel refresh is posted once per call
                // even when several fire together.
                if (stateHandler.a("HistoryState.UNDO") ||
                        stateHandler.a("HistoryState.REDO") ||
                        stateHandler.a("HistoryState.HISTORY_CREATED") ||
                        stateHandler.a("TrimSettings.MUTE_STATE") ||
                        stateHandler.a("VideoState.VIDEO_START") ||
                        stateHandler.a("VideoState.VIDEO_STOP") ||
                        stateHandler.a("BackgroundRemovalSettings.REMOVE_BACKGROUND")
                ) {
                    ThreadUtils.runOnMainThread(new o$d(menuToolPanel));
                }
                break;
            }
            // Every a other than 0 and 1 lands here and expects an AcceptButton owner.
            default: {
                final AcceptButton button = (AcceptButton) owner;
                stateHandler.d(30, button, ly.img.android.pesdk.ui.widgets.buttons.b.a);
            }
        }
    }
}
