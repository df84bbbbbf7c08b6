/*
 * Copies each animation frame's value into the show state's transformation, then dispatches
 * EditorShowState.TRANSFORMATION. The animator must produce Transformation2 values, because any
 * other type makes the cast throw.
 */
package ly.img.android.pesdk.backend.model.state

import android.animation.ValueAnimator
import ly.img.android.pesdk.backend.model.chunk.Transformation2

/**
 * Listen on animation updates and dispatch changes to [EditorShowState.getTransformation]
 *
 */
class TransformationUpdateListener(
        private val showState: EditorShowState
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        showState.transformation = animation.animatedValue as Transformation2
        showState.dispatchEvent("EditorShowState.TRANSFORMATION", false)
    }
}
