/*
 * Fades a view's background from a caller-supplied start colour to transparent, by a fraction the
 * caller gives. setStartValues must run before setValue, or the start colour is 0, which is
 * transparent black.
 */
package com.alrolio.nativecomponents.scaleview

import android.animation.ArgbEvaluator
import android.graphics.Color
import android.view.View
import com.alrolio.utilities.ViewUtils

class StartValueBackgroundFader(private val view: View) {
    private val evaluator = ArgbEvaluator()
    private var startColor = 0
    private var endScrollY = 0f
    private var dy = 0f

    init {
        getColorEvaluatorEndValue(view)
    }

    private fun getColorEvaluatorEndValue(view: View) {
        // Half the vertical space left between the view and its parent, measured once the view has
        // been laid out.
        ViewUtils.runOnPreDraw(view) { endScrollY = ((view.getParent() as View).getHeight() - view.getHeight()) * 0.5f }
    }

    fun setStartValues(dy: Float, color: Int) {
        this.dy = dy
        startColor = color
    }

    fun setValue(fraction: Float) {
        view.setBackgroundColor(evaluator.evaluate(fraction, startColor, Color.TRANSPARENT) as Int)
    }
}
