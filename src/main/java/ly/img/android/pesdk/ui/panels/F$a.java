package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Queued task that calls the panel's updateTransformOptions() (flip).
 */
public final class F$a extends ThreadUtils.b {
    public final TransformToolPanel val$a;

    public F$a(TransformToolPanel panel) {
        this.val$a = panel;
    }

    @Override
    public final void run() {
        val$a.updateTransformOptions();
    }
}
