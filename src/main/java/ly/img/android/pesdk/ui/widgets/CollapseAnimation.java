/*
 * Animates an ExpandableView's height from targetHeight down toward zero over the animation's run,
 * and on the last frame sets the view to View.GONE instead of a height.
 */
package ly.img.android.pesdk.ui.widgets;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Shrinks a view from its height and hides it when the animation ends
 */
public final class CollapseAnimation extends Animation {

    public final ExpandableView view;
    public final int targetHeight;

    public CollapseAnimation(ExpandableView view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime == 1) {
            view.setVisibility(View.GONE);
        } else {
            // With targetHeight 200 and interpolatedTime 0.25, the height is 200 - 50 = 150.
            view.setHeight(targetHeight - (int) (targetHeight * interpolatedTime));
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
