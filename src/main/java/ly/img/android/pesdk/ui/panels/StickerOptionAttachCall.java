/*
 * Task that, when run, has the event listener schedule StickerOptionCalls.attachCall for the
 * stored panel. It reuses the same shared call object on every run.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class StickerOptionAttachCall extends ThreadUtils.ThreadTask {
    public final StateEventListener eventListener;
    public final StickerOptionToolPanel panel;

    public StickerOptionAttachCall(StateEventListener eventListener, StickerOptionToolPanel panel) {
        this.eventListener = eventListener;
        this.panel = panel;
    }

    @Override
    public void run() {
        eventListener.scheduleEvent(
                30,
                panel,
                StickerOptionCalls.attachCall
        );
    }
}
