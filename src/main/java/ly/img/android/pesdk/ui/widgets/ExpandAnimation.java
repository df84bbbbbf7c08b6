/*
 * Animates an ExpandableView's height from zero up to targetHeight, then hands the final size to
 * the layout.
 */
package ly.img.android.pesdk.ui.widgets;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ExpandAnimation extends Animation {

    public final ExpandableView view;
    public final int targetHeight;

    public ExpandAnimation(ExpandableView view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        int height;
        if (interpolatedTime == 1) {
            // On the last frame WRAP_CONTENT replaces the fixed height, so the content decides the
            // final size.
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // With targetHeight 200 and interpolatedTime 0.4, the height is 80; the int cast
            // truncates any fraction.
            height = (int) (targetHeight * interpolatedTime);
        }
        view.setHeight(height);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
