/*
 * Measures a Material button against a width limit taken from the display rather than the parent.
 */
package wix.com.mediamanager.embeddedMediaPicker

import android.content.Context
import com.google.android.material.button.MaterialButton

// Button whose width is capped at 60% of the screen width
class ScaledWidthButton(context: Context) : MaterialButton(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val screenWidth = resources.displayMetrics.widthPixels
        val scaledWidth = (screenWidth * 0.60f).toInt()
        // AT_MOST replaces the incoming width spec entirely; a 1080 px display gives a 648 px
        // ceiling, and narrower content stays narrower.
        val newWidthSpec = MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.AT_MOST)
        super.onMeasure(newWidthSpec, heightMeasureSpec)
    }
}
