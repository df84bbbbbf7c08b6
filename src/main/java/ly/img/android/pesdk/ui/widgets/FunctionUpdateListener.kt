/*
 * Adapts a lambda to ValueAnimator's update listener, calling it with the animator on each update.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.ValueAnimator

class FunctionUpdateListener(val function: (ValueAnimator) -> Unit) : ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(animator: ValueAnimator) {
    function(animator)
  }
}
