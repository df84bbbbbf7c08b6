package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Queued task that calls the panel's refreshTransformOptions() (aspect).
 */
public final class F$b extends ThreadUtils.b {
    public final TransformToolPanel val$a;

    public F$b(TransformToolPanel panel) {
        this.val$a = panel;
    }

    @Override
    public final void run() {
        val$a.refreshTransformOptions();
    }
}
