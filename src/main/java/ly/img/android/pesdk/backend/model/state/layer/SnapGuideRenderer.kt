/*
 * Holds the snapping rules for dragging and rotating a sprite layer and draws the matching guide
 * lines. The constructor turns offsets, center flags and rotation angles into fixed buffers,
 * paints and enable flags. snapX, snapY and snapRotation pass positions or angles to helper
 * routines together with the snap candidates. They record whether a snap happened in the public
 * flags, which drawSnapGuides later reads to decide which lines to draw. The preview variants
 * compute the same values without touching those flags, and resetSnapState clears them.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint

import com.alrolio.android.R

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.min

import ly.img.android.SdkUtils
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation2
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.X
import ly.img.android.pesdk.utils.w

/**
 * This class render the snap guide and calculate the snapPositions for a sticker overlay
 */
internal class SnapGuideRenderer(
    /**
     * How far from snap points snapping should occur
     */
    snapThreshold: Float,

    /**
     * Additional horizontal offset to the left edge, multiplied by min(area.width(),area.height())
     */
    horizontalOffset: Float,

    /**
     * Additional vertical offset to the top edge, multiplied by min(area.width(),area.height())
     */
    verticalOffset: Float,

    /**
     * Additional horizontal offset to the right edge, multiplied by min(area.width(),area.height())
     */
    horizontalBoundOffset: Float,

    /**
     * Additional vertical offset to the bottom edge, multiplied by min(area.width(),area.height())
     */
    verticalBoundOffset: Float,

    /**
     * True, if horizontal snap to center is enabled
     */
    snapCenterHorizontal: Boolean,

    /**
     * True, if vertical snap to center is enabled
     */
    snapCenterVertical: Boolean,

    /**
     * Possible rotation snap rotation in degree from 0 to 360 - will be normalised.
     */
    rotationSnapPoints: FloatArray,

    /**
     * The state handler is used to resolve the indicator colors.
     */
    stateHandler: StateHandler,
) {

    private val horizontalOffset: Float
    private val verticalOffset: Float
    private val horizontalBoundOffset: Float
    private val verticalBoundOffset: Float
    private val snapCenterHorizontal: Boolean
    private val snapCenterVertical: Boolean
    /**
     * Display density is read once. It scales snapThreshold into pixels (at density 2 a threshold
     * of 8 becomes 16) and sets the stroke width and 3-unit dashes of all three paints.
     */
    private val density: Float
    private val snapThreshold: Float
    private val rotationSnapPoints: FloatArray

    private val horizontalEnabled: Boolean
    private val horizontalLeftEnabled: Boolean
    private val horizontalRightEnabled: Boolean
    private val verticalEnabled: Boolean
    private val horizontalSnapCount: Int

    private val hasRotationSnapPoints: Boolean
    private val hasHorizontalSnaps: Boolean
    private val hasVerticalSnaps: Boolean

    /**
     * These flags are written by snapX, snapY and snapRotation and read by drawSnapGuides, so the
     * guides always reflect the most recent non-preview snap call.
     */
    var horizontalSnapped = false
    var verticalSnapped = false
    var rotationSnapped = false

    private val positionPaint: Paint
    private val rotationPaint: Paint
    private val boundingPaint: Paint

    /**
     * This one-element array receives the snap result from X.c. It is shared by snapX and snapY,
     * so each copies it out right after its own call.
     */
    private val snapFlag = booleanArrayOf(false)
    /**
     * These buffers are sized once from the enabled-snap counts and reused on every call, so a
     * returned array is overwritten by the next position query.
     */
    private val horizontalSnapValues: FloatArray
    private val verticalSnapValues: FloatArray

    init {
        this.horizontalOffset = horizontalOffset
        this.verticalOffset = verticalOffset
        this.horizontalBoundOffset = horizontalBoundOffset
        this.verticalBoundOffset = verticalBoundOffset
        this.snapCenterHorizontal = snapCenterHorizontal
        this.snapCenterVertical = snapCenterVertical
        this.density = SdkUtils.getResources().displayMetrics.density
        this.snapThreshold = snapThreshold * density

        // An empty input yields min 0 and max 360. The gap test below then gives 0, an empty copy
        // is made, and rotation snapping is disabled.
        val min = rotationSnapPoints.minOrNull() ?: 0f
        val max = rotationSnapPoints.maxOrNull() ?: 360f

        // If the lowest and highest angles are not already a full turn apart, the lowest is
        // appended plus 360 so values near 360 can reach it. For example, [0, 90, 180, 270] leaves
        // a gap of 90 and becomes [0, 90, 180, 270, 360], while [0, 180, 360] stays as is.
        this.rotationSnapPoints =
            if (min + 360f - max < 0.1) {
                rotationSnapPoints.copyOf(rotationSnapPoints.size).apply {
                    sort()
                }
            } else {
                rotationSnapPoints.copyOf(rotationSnapPoints.size + 1).apply {
                    this[lastIndex] = min + 360f
                    sort()
                }
            }

        // Passing Infinity or NaN as an offset switches off that edge's snap position; any finite
        // value keeps it on.
        horizontalEnabled = !verticalOffset.isInfinite() && !verticalOffset.isNaN()
        horizontalLeftEnabled = !horizontalOffset.isInfinite() && !horizontalOffset.isNaN()
        horizontalRightEnabled = !horizontalBoundOffset.isInfinite() && !horizontalBoundOffset.isNaN()
        verticalEnabled = !verticalBoundOffset.isInfinite() && !verticalBoundOffset.isNaN()

        // The count of enabled horizontal snaps must match how many slots
        // getHorizontalSnapPositions fills, or its writes would run past or leave stale values in
        // the buffer.
        horizontalSnapCount = booleanArrayOf(
            snapCenterHorizontal,
            horizontalLeftEnabled,
            horizontalRightEnabled,
        ).count { it }
        val verticalSnapCount = booleanArrayOf(
            snapCenterVertical,
            horizontalEnabled,
            verticalEnabled,
        ).count { it }

        hasRotationSnapPoints = this.rotationSnapPoints.isNotEmpty()
        hasHorizontalSnaps = horizontalSnapCount > 0
        hasVerticalSnaps = verticalSnapCount > 0

        positionPaint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            style = Paint.Style.STROKE
            color = w.b(stateHandler, R.attr.imgly_editor_position_snap_indicator_color)
            strokeWidth = density
        }

        rotationPaint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            style = Paint.Style.STROKE
            color = w.b(stateHandler, R.attr.imgly_editor_rotation_snap_indicator_color)
            strokeWidth = density
            strokeCap = Paint.Cap.ROUND
            pathEffect = DashPathEffect(
                floatArrayOf(density * 3, density * 3),
                0f
            )
        }

        boundingPaint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            style = Paint.Style.STROKE
            color = w.b(stateHandler, R.attr.imgly_editor_bounding_snap_indicator_color)
            strokeWidth = density
            strokeCap = Paint.Cap.ROUND
            pathEffect = DashPathEffect(
                floatArrayOf(density * 3, density * 3),
                0f
            )
        }

        horizontalSnapValues = FloatArray(horizontalSnapCount)
        verticalSnapValues = FloatArray(verticalSnapCount)
    }

    fun drawSnapGuides(
        canvas: Canvas,
        spriteVector: TransformedVector,
        spriteRect: MultiRect,
        spriteRectBounds: MultiRect,
        visibleArea: MultiRect,
    ) {
        // Drawing is clipped to the visible area and the save is balanced by the final restore, so
        // the long guide lines never paint outside it.
        canvas.save()
        canvas.clipRect(visibleArea)

        var drawBorder = false
        var x: Float
        var y: Float

        // When the sprite center lies within 1 px of the area center, the line goes through the
        // sprite center. Otherwise it sits on the sprite's left or right bound, chosen by
        // comparing the centers and the size test, and the sprite outline is drawn as well.
        if (horizontalSnapped) {
            x = visibleArea.centerX()
            y = spriteRectBounds.centerX()
            val isLarger = spriteRectBounds.run { height() - visibleArea.height() } < 0

            if (abs(y - x) <= 1f) {
                x = spriteRectBounds.centerX()
            } else if (y < x == isLarger) {
                drawBorder = true
                x = spriteRectBounds.left
            } else if (y > x == isLarger) {
                drawBorder = true
                x = spriteRectBounds.right
            } else {
                x = 0f
            }

            canvas.drawLine(x, visibleArea.top, x, visibleArea.bottom, positionPaint)
        }

        if (verticalSnapped) {
            x = visibleArea.centerY()
            y = spriteRectBounds.centerY()
            val isLarger = spriteRectBounds.run { height() - visibleArea.height() } < 0

            if (abs(y - x) <= 1f) {
                y = spriteRectBounds.centerY()
            } else if (y < x == isLarger) {
                drawBorder = true
                y = spriteRectBounds.top
            } else if (y > x == isLarger) {
                drawBorder = true
                y = spriteRectBounds.bottom
            } else {
                y = 0f
            }

            canvas.drawLine(visibleArea.left, y, visibleArea.right, y, positionPaint)
        }

        // The outline is drawn in the sprite's own rotation around its rect center, with its own
        // save/restore so the rotation does not affect later lines.
        if (drawBorder) {
            canvas.save()
            canvas.rotate(spriteVector.destinationRotation, spriteRect.centerX(), spriteRect.centerY())
            canvas.drawRect(spriteRect, boundingPaint)
            canvas.restore()
        }

        if (rotationSnapped) {
            // A 20000-unit horizontal segment is rotated by the sprite angle and moved to the
            // sprite position, giving a dashed line through the sprite along its rotation that
            // reaches well past the clipped area.
            val path = floatArrayOf(-10000f, 0f, 10000f, 0f).apply {
                val mat = Transformation2.obtain()
                mat.postRotate(spriteVector.destinationRotation)
                mat.postTranslate(spriteVector.destinationPositionX, spriteVector.destinationPositionY)
                mat.mapPoints(this)
                mat.recycle()
            }

            canvas.drawLine(path[0], path[1], path[2], path[3], rotationPaint)
        }

        canvas.restore()
    }

    /**
     * Positions are sprite-center x values at which the sprite's left edge, center or right edge
     * lines up. For example, with area 0..1000 × 800, an offset of 0.05 and sprite width 200, the
     * left candidate is 0 + 0.05·800 + 100 = 140.
     */
    fun getHorizontalSnapPositions(area: MultiRect, spriteRect: MultiRect): FloatArray {
        val min = min(area.width(), area.height())
        var i = 0

        if (horizontalLeftEnabled) {
            val l = area.left + horizontalOffset * min
            horizontalSnapValues[i++] = l + spriteRect.width() / 2f
        }

        if (snapCenterHorizontal) {
            horizontalSnapValues[i++] = area.centerX()
        }

        // The right candidate is the last slot, so the index is not advanced. With the example
        // above and a bound offset of 0.05, it is 1000 − 40 − 100 = 860.
        if (horizontalRightEnabled) {
            val l = area.left + area.width() - horizontalBoundOffset * min
            horizontalSnapValues[i] = l - spriteRect.width() / 2f
        }

        // Sorting keeps the candidates in ascending order no matter which ones are enabled.
        horizontalSnapValues.sort()
        return horizontalSnapValues
    }

    /**
     * This mirrors the horizontal case on the top and bottom edges, using the sprite height and
     * the same min(width, height) scale for the offsets.
     */
    fun getVerticalSnapPositions(area: MultiRect, spriteRect: MultiRect): FloatArray {
        val min = min(area.width(), area.height())
        var i = 0

        if (horizontalEnabled) {
            val l = area.top + verticalOffset * min
            verticalSnapValues[i++] = l + spriteRect.height() / 2f
        }

        if (snapCenterVertical) {
            verticalSnapValues[i++] = area.centerY()
        }

        if (verticalEnabled) {
            val l = area.top + area.height() - verticalBoundOffset * min
            verticalSnapValues[i] = l - spriteRect.height() / 2f
        }

        verticalSnapValues.sort()
        return verticalSnapValues
    }

    /**
     * A value between −360 and 0 is moved up one turn and the result is wrapped, so −30 becomes
     * 330 and 370 becomes 10. This matches the 0..360 range of rotationSnapPoints, including the
     * appended wrap point.
     */
    fun snapRotation(value: Float, zoom: Float, withSound: Boolean): Float {
        return if (hasRotationSnapPoints) {
            var v = value
            if (v < 0f) v += 360f

            v %= 360f
            var t = 0f

            if (zoom != 0f) {
                // The pixel threshold is turned into degrees of arc on a circle of radius zoom.
                // For example, 16 px at zoom 100 gives 16·360/(2π·100) ≈ 9.2°. With zoom 0 the
                // threshold stays 0.
                t = (snapThreshold * 360.0 / (zoom * PI * 2.0)).toFloat()
            }

            t = min(t, 20f) // Limit the maximum snap

            // The helper receives the normalised angle, the sorted snap angles and the degree
            // threshold, but no flag array.
            v = X.c(v, rotationSnapPoints, t, false, null)

            // A snap is recorded only when withSound is true and the result equals one of the snap
            // angles exactly.
            rotationSnapped = withSound && rotationSnapPoints.asList().contains(v)

            v
        } else {
            value
        }
    }

    /**
     * This follows the same steps as snapRotation but uses X.d and leaves rotationSnapped
     * unchanged.
     */
    fun previewSnapRotation(value: Float, zoom: Float): Float {
        return if (hasRotationSnapPoints) {
            var v = value
            if (v < 0f) v += 360f

            v %= 360f
            var t = 0f

            if (zoom != 0f) {
                t = (snapThreshold * 360.0 / (zoom * PI * 2.0)).toFloat()
            }

            t = min(t, 20f) // Limit the maximum snap

            v = X.d(v, rotationSnapPoints, t, false)


            v
        } else {
            value
        }
    }


    /**
     * The candidates are rebuilt from the current area and sprite size on every call. The snap
     * flag filled by X.c is then copied into horizontalSnapped for drawSnapGuides.
     */
    fun snapX(x: Float, area: MultiRect, spriteRect: MultiRect): Float {
        return if (hasHorizontalSnaps) {
            X.c(
                x,
                getHorizontalSnapPositions(area, spriteRect),
                snapThreshold,
                true,
                snapFlag,
            )
                .also {
                    horizontalSnapped = snapFlag[0]
                }
        } else {
            x
        }
    }

    /**
     * The result is computed from the same candidates as snapX, but horizontalSnapped is left
     * unchanged.
     */
    fun previewSnapX(x: Float, area: MultiRect, spriteRect: MultiRect): Float {
        return if (hasHorizontalSnaps) {
            X.d(
                x,
                getHorizontalSnapPositions(area, spriteRect),
                snapThreshold,
                true
            )
        } else {
            x
        }
    }

    /**
     * This builds the vertical candidates and records the outcome in verticalSnapped through the
     * shared snapFlag.
     */
    fun snapY(y: Float, area: MultiRect, spriteRect: MultiRect): Float {
        return if (hasVerticalSnaps) {
            X.c(
                y,
                getVerticalSnapPositions(area, spriteRect),
                snapThreshold,
                true,
                snapFlag,
            )
                .also {
                    verticalSnapped = snapFlag[0]
                }
        } else {
            y
        }
    }

    fun previewSnapY(y: Float, area: MultiRect, spriteRect: MultiRect): Float {
        return if (hasVerticalSnaps) {
            X.d(
                y,
                getVerticalSnapPositions(area, spriteRect),
                snapThreshold,
                true
            )
        } else {
            y
        }
    }

    /**
     * Clearing all three flags stops drawSnapGuides from drawing any guide until the next snap
     * call sets them again.
     */
    fun resetSnapState() {
        horizontalSnapped = false
        verticalSnapped = false
        rotationSnapped = false
    }
}
