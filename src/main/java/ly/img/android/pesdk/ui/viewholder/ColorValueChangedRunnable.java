/*
 * Thread task that only forwards run to the wrapped ColorViewHolder's onColorValueChanged, so the
 * callback can be queued and executed later.
 */
package ly.img.android.pesdk.ui.viewholder;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class ColorValueChangedRunnable extends ThreadUtils.ThreadTask {
    public final ColorViewHolder holder;

    public ColorValueChangedRunnable(ColorViewHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.onColorValueChanged();
    }
}
