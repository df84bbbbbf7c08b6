package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the brush panel's slider once the animation ends, using GONE so it stops taking layout space.
 */
public final class G extends AnimatorListenerAdapter {
    public final BrushToolPanel a;

    public G(BrushToolPanel panel) {
        this.a = panel;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        a.seekSlider.setVisibility(View.GONE);
    }

}
