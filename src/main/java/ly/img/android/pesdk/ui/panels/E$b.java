/*
 * Queued task whose run only asks the held TextOptionToolPanel to refresh its text options.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class E$b extends ThreadUtils.b {
    public final TextOptionToolPanel val$a;

    public E$b(TextOptionToolPanel panel) {
        this.val$a = panel;
    }

    @Override
    public final void run() {
        val$a.refreshTextOptions();
    }
}
