/*
 * Fades a view's background from a fixed start colour to transparent as an image is dragged
 * vertically. The distance needed for a full fade is measured once the view is laid out.
 */
package com.alrolio.nativecomponents.scaleview

import android.animation.ArgbEvaluator
import android.graphics.Color
import android.view.View
import com.alrolio.utilities.ViewUtils

class ScrollBackgroundFader(private val view: View, private val startColor: Int) {
    val currentColor: Int
        get() = _currentColor
    private val evaluator = ArgbEvaluator()
    private var endScrollY = 0f
    private var _currentColor = 0

    init {
        getColorEvaluatorEndValue(view)
    }

    // The fade is complete once the image has moved half of the view's height
    private fun getColorEvaluatorEndValue(view: View) {
        ViewUtils.runOnPreDraw(view) { endScrollY = THRESHOLD * view.height.toFloat() * 0.5f }
    }

    fun onImageDyChanged(dy: Float) {
        // Example: a view 800 px tall gives an end distance of 400, so a dy of -200 gives fraction
        // 0.5, which is halfway between the colours, and a dy of 600 is clamped to 1, which is
        // fully transparent.
        setFraction(Math.min(THRESHOLD, Math.abs(dy) / endScrollY))
    }

    fun setFraction(fraction: Float) {
        _currentColor = evaluator.evaluate(fraction, startColor, Color.TRANSPARENT) as Int
        view.setBackgroundColor(_currentColor)
    }

    companion object {
        private const val THRESHOLD = 1.0f
    }
}
