package ly.img.android.pesdk.utils

import android.graphics.Rect
import kotlin.math.abs

/**
 * Snapping of a value to the nearest of a set of snap points (positions in pixels, or angles in
 * degrees).
 */
object X {

    /**
     * The snap point nearest to [value] if it is within [threshold] (a distance equal to the
     * threshold counts only if [inclusive]), else [value] itself. Angles that wrap around are
     * given as extra points (e.g. 360 beside 0). [snapped], if given, gets at index 0 whether the
     * value was snapped.
     */
    @JvmStatic
    fun c(value: Float, snapPoints: FloatArray, threshold: Float, inclusive: Boolean, snapped: BooleanArray?): Float {
        var best = value
        var bestDistance = Float.MAX_VALUE
        for (point in snapPoints) {
            val distance = abs(point - value)
            val within = if (inclusive) distance <= threshold else distance < threshold
            if (within && distance < bestDistance) {
                bestDistance = distance
                best = point
            }
        }
        snapped?.set(0, bestDistance != Float.MAX_VALUE)
        return best
    }

    /** [c] without reporting whether the value snapped (for previews). */
    @JvmStatic
    fun d(value: Float, snapPoints: FloatArray, threshold: Float, inclusive: Boolean): Float =
        c(value, snapPoints, threshold, inclusive, null)

    /**
     * Takes the band [top]..[bottom] (screen y) out of [rect]: the rect keeps the taller of its
     * parts above and below the band (a band outside the rect leaves it as it is). The text-design
     * panel places a bar and then lays the next view out in the space left.
     */
    @JvmStatic
    fun a(rect: Rect, top: Float, bottom: Float): Rect {
        if (bottom <= rect.top || top >= rect.bottom) return rect
        val above = top - rect.top
        val below = rect.bottom - bottom
        if (above >= below) {
            rect.bottom = top.toInt()
        } else {
            rect.top = bottom.toInt()
        }
        return rect
    }
}
