/*
 * StateCall with three reactions chosen by kind. Kind 0 schedules a FrameGlLayer update unless it
 * is headless, and kind 1 requests a GlGround redraw with false passed. Other kinds drive a sprite
 * duration panel from whichever video and history events are enabled.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.backend.views.GlGround;
import ly.img.android.pesdk.utils.ThreadUtils;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.MenuChangeRunnable;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;

public final class FrameUpdateCallback implements CallProvider.StateCall {
    // Selects which of the merged handlers runs.
    public final int kind;

    public FrameUpdateCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void invoke(StateEventListener eventListener, Object obj, boolean z) {
        switch (this.kind) {
            case 0:
                FrameGlLayer frameGlLayer = (FrameGlLayer) obj;
                if (!frameGlLayer.isHeadlessRenderer()) {
                    frameGlLayer.scheduleUpdate();
                    return;
                }
                return;
            case 1:
                ((GlGround) obj).requestRedraw(false);
                return;
            default:
                SpriteDurationToolPanel spriteDurationToolPanel = (SpriteDurationToolPanel) obj;
                // A video start or stop calls onPlayStateChanged directly from within invoke.
                if (eventListener.isEnabled("VideoState.VIDEO_START") || eventListener.isEnabled(
                        "VideoState.VIDEO_STOP")) {
                    spriteDurationToolPanel.onPlayStateChanged();
                }
                // This check is independent of the first. A video start or stop matches both, so
                // the panel gets onPlayStateChanged and then a MenuChangeRunnable through
                // runOnMainThread. Undo, redo or history creation alone gives only the runnable.
                if (eventListener.isEnabled("HistoryState.UNDO") || eventListener.isEnabled(
                        "HistoryState.REDO") || eventListener.isEnabled(
                        "HistoryState.HISTORY_CREATED") || eventListener.isEnabled(
                        "VideoState.VIDEO_START") || eventListener.isEnabled("VideoState.VIDEO_STOP")) {
                    // The runnable is built with both the panel and the event listener, and is
                    // passed to ThreadUtils.runOnMainThread.
                    ThreadUtils.runOnMainThread(
                            new MenuChangeRunnable(spriteDurationToolPanel, eventListener));
                    return;
                }
                return;
        }
    }
}
