/*
 * Copies each animation frame's value into the focus layer's animationProgress, using 0 when the
 * value is not a Float, then requests a UI redraw.
 */
package ly.img.android.pesdk.backend.layer

import android.animation.ValueAnimator

class FocusAnimationUpdater(val layer: FocusUILayer) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        layer.animationProgress = animation.animatedValue as? Float ?: 0f
        layer.postInvalidateUi()
    }
}
