/*
 * Draws a color pipette over the editor: a tinted disk, a circular preview bitmap, two rings and a
 * crosshair, all centred on the position held in ColorPipetteState. Touch chunks arrive in
 * onUpdate, which either jumps the pipette to a quick tap or drags it with half-step smoothing,
 * keeping it inside the rounded crop bounds from getVisibleBounds. onStop and updateShowState pull
 * an already placed pipette back into those bounds, and initPosition centres an unplaced one on
 * the crop rect. A position counts as placed only when both coordinates are above zero. Ring and
 * crosshair colors follow a luminance test whose hysteresis is kept in lightBackground.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import ly.img.android.pesdk.backend.layer.base.ShowStateLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.GeometryUtils
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TouchEventChunk

class ColorPipetteLayer(stateHandler: StateHandler) : ShowStateLayer(stateHandler) {
    private val pipetteState: ColorPipetteState = stateHandler.getStateModel(ColorPipetteState::class.java)
    /**
     * Every getVisibleBounds call overwrites and returns this same instance, so a caller's result
     * changes on the next call.
     */
    private val visibleBounds = MultiRect.obtainPermanent()
    private val bitmapPaint = Paint().apply { isAntiAlias = true;isFilterBitmap = true }
    private val maskPaint = Paint().apply {
        // SRC_IN keeps preview pixels only where the white disk was drawn in the saved layer,
        // which clips the bitmap to a circle.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        isAntiAlias = true
        isFilterBitmap = false
    }
    private val circlePaint = Paint().apply { isAntiAlias = true;isFilterBitmap = true }
    private val fillPaint = Paint().apply {
        style = Paint.Style.FILL; setColor(0x66_FFFFFF); isAntiAlias = true; isFilterBitmap = true
    }
    private val ringPaint =
        Paint().apply { style = Paint.Style.STROKE; strokeWidth =
            uiDensity * RING_WIDTH; isAntiAlias = true; isFilterBitmap = true }
    private val crosshairPaint = Paint().apply { style = Paint.Style.STROKE; strokeWidth =
        uiDensity * CROSSHAIR_WIDTH; isAntiAlias = true; isFilterBitmap = true }

    override fun onStop() {
        super.onStop()

        val bounds = getVisibleBounds()
        val pipetteState = pipetteState
        // Zero or negative coordinates mean no position has been set yet, so an unplaced pipette
        // is left where it is.
        if (pipetteState.positionX > 0 && pipetteState.positionY > 0) {
            pipetteState.setPosition(
                MathUtils.clamp(pipetteState.positionX, bounds.left, bounds.right),
                MathUtils.clamp(pipetteState.positionY, bounds.top, bounds.bottom)
            )
        }
    }

    override fun isTouchable(): Boolean {
        return false
    }

    override fun onUpdate(event: TouchEventChunk) {
        val screenEvent = event.parentEvent
        val diff = screenEvent.obtainDiff()
        val bounds = getVisibleBounds()
        val pipetteState = pipetteState

        // A quick tap without movement moves the pipette directly to the touched position.
        if (event.isTapOnly && System.currentTimeMillis() - lastTouchTime < DOUBLE_TAP_MAX_TIME_DIFF && 20 * uiDensity > GeometryUtils.distance(
                0f,
                0f,
                diff.xDiff,
                diff.yDiff
            )
        ) {
            // lastTouchTime is set when a drag starts, so this path needs the release within 150
            // milliseconds of touch-down and less than 20 density-scaled units of travel.
            // Subtracting the diff from the mapped position gives the point where the touch began.
            screenEvent.mapTouchPosition().let { (x, y) ->
                pipetteState.setPosition(
                    MathUtils.clamp(
                        x - diff.xDiff,
                        bounds.left,
                        bounds.right
                    ), MathUtils.clamp(y - diff.yDiff, bounds.top, bounds.bottom)
                )
            }
        } else {
            if (event.needsReset) {
                lastTouchTime = System.currentTimeMillis()
                // The drag origin is the pipette's current position, not the finger's, so a drag
                // moves the pipette by the finger's offset without first jumping under the finger.
                dragOffsetX = pipetteState.positionX
                dragOffsetY = pipetteState.positionY
            } else {
                var x = dragOffsetX + diff.xDiff
                var y = dragOffsetY + diff.yDiff

                // Any overshoot is added into the drag origin, so reversing the finger moves the
                // pipette at once. Example: left 0, origin 10 and xDiff -30 give x -20; the origin
                // becomes 30 and x becomes 0, and a later xDiff of -25 gives x 5. The pipette then
                // moves halfway to x, so from 100 toward 120 it lands at 110.
                if (bounds.left > x) {
                    dragOffsetX += bounds.left - x
                    x = bounds.left
                }
                if (bounds.right < x) {
                    dragOffsetX += bounds.right - x
                    x = bounds.right
                }
                if (bounds.top > y) {
                    dragOffsetY += bounds.top - y
                    y = bounds.top
                }
                if (bounds.bottom < y) {
                    dragOffsetY += bounds.bottom - y
                    y = bounds.bottom
                }

                // Move halfway towards the target to smooth the motion.
                pipetteState.setPosition(pipetteState.positionX * .5f + x * .5f, pipetteState.positionY * .5f + y * .5f)
            }
        }

        // This flag is set after every update, whether a tap or a drag, once the new position is
        // stored.
        pipetteState.positionChanged.set(true)

        // Both objects were obtained in this method, and they go back to their pools only after
        // their last use above.
        diff.recycle()
        screenEvent.recycle()
        postInvalidateUi()
    }

    /**
     * Time of the last drag start in milliseconds, compared with DOUBLE_TAP_MAX_TIME_DIFF in the
     * tap test.
     */
    private var lastTouchTime = 0L
    /**
     * Drag origin; it is shifted by any clamp overshoot, so the origin plus the finger offset
     * stays consistent at the edges.
     */
    private var dragOffsetX = 0f
    private var dragOffsetY = 0f

    fun getVisibleBounds(): MultiRect {
        val bounds = visibleBounds
        // Fills the crop rect under the current transformationChunk. Bottom and right are then set
        // one lower through the clamping setters, and all edges are rounded to whole values, so
        // clamped positions land on whole coordinates.
        showState.writeCropRect(bounds, transformationChunk)
        bounds.clampBottom(bounds.bottom - 1)
        bounds.setRightClamped(bounds.right - 1)
        bounds.left = Math.round(bounds.left).toFloat()
        bounds.top = Math.round(bounds.top).toFloat()
        bounds.right = Math.round(bounds.right).toFloat()
        bounds.bottom = Math.round(bounds.bottom).toFloat()
        return bounds
    }

    /**
     * Remembered result of isLightColor; it flips only when the luminance crosses the threshold on
     * the far side.
     */
    private var lightBackground = false
    fun isLightColor(): Boolean {
        val pipetteState = pipetteState
        // Luma weights for red, green and blue give a brightness from 0 to 255, which is rounded
        // and then scaled to 0..1. White gives 1.0 and turns the state light; a mid gray of 128
        // gives about 0.5 and keeps whichever state was set before.
        var bias =
            Color.red(pipetteState.pipetteColor) * .2126f + Color.green(pipetteState.pipetteColor) * .7152f + Color.blue(
                pipetteState.pipetteColor
            ) * .0722f
        bias = Math.rint(bias.toDouble()).toFloat() / RENDER_PRECISION

        // Separate thresholds keep the contrast color from flickering around a single limit.
        if (!lightBackground && bias > .7f) lightBackground = true
        else if (lightBackground && bias < .3f) lightBackground = false

        return lightBackground
    }

    /**
     * Recolors the one shared crosshair paint on every call, and it may flip lightBackground
     * through isLightColor.
     */
    fun getCrosshairPaint() = crosshairPaint.apply {
        setColor(if (isLightColor()) CROSSHAIR_COLOR_LIGHT else CROSSHAIR_COLOR_DARK)
    }

    override fun draw(canvas: Canvas) {
        val colorPipetteState = pipetteState
        if (colorPipetteState.isPipetteVisible) {
            val radius = RADIUS * uiDensity
            // A pooled square with a side of twice the radius, centred on the pipette and recycled
            // at the end of the block.
            val bounds = MultiRect.obtainWithBounds(-radius, -radius, radius, radius)
            bounds.centerAt(colorPipetteState.positionX, colorPipetteState.positionY)

            val cX = bounds.centerX()
            val cY = bounds.centerY()

            fillPaint.color = colorPipetteState.previewColor
            // The tint disk uses FILL_RADIUS, eight units wider than the preview circle, so only a
            // band of previewColor shows around it.
            canvas.drawCircle(cX, cY, FILL_RADIUS * uiDensity, fillPaint)

            @Suppress("DEPRECATION")
            canvas.saveLayer(bounds, bitmapPaint, LAYER_FLAG)

            // -0x1 is opaque white; only its alpha matters here, as the mask for the bitmap drawn
            // next.
            circlePaint.color = -0x1
            canvas.drawCircle(cX, cY, radius, circlePaint)

            // The bitmap is read only while bitmapLock is held; if previewBitmap is null, the
            // layer keeps just the white disk.
            val lock = colorPipetteState.bitmapLock
            lock.lock()
            colorPipetteState.previewBitmap?.let { bitmap ->
                canvas.drawBitmap(bitmap, null, bounds, maskPaint)
            }
            lock.unlock()

            canvas.restore()

            // The outer ring sits on the preview circle's edge and the inner ring on the tint
            // disk's edge, both contrasting with the sampled color.
            ringPaint.color = if (isLightColor()) RING_LIGHT_COLOR else RING_DARK_COLOR
            canvas.drawCircle(cX, cY, radius, ringPaint)
            ringPaint.color = if (isLightColor()) RING_LIGHT_COLOR else RING_DARK_COLOR
            canvas.drawCircle(cX, cY, FILL_RADIUS * uiDensity, ringPaint)

            // Four strokes run outward from distance to distance plus length from the centre; at
            // uiDensity 2 that is from 4 to 10 units, which leaves the centre clear.
            val distance = CROSSHAIR_DISTANCE * uiDensity
            val ruler = distance + CROSSHAIR_LENGTH * uiDensity
            canvas.drawLine(bounds.centerX(), bounds.centerY() - distance, bounds.centerX(), bounds.centerY() - ruler, getCrosshairPaint())
            canvas.drawLine(bounds.centerX(), bounds.centerY() + distance, bounds.centerX(), bounds.centerY() + ruler, getCrosshairPaint())
            canvas.drawLine(bounds.centerX() - distance, bounds.centerY(), bounds.centerX() - ruler, bounds.centerY(), getCrosshairPaint())
            canvas.drawLine(bounds.centerX() + distance, bounds.centerY(), bounds.centerX() + ruler, bounds.centerY(), getCrosshairPaint())

            bounds.recycle()
        }
    }

    override fun onBoundsChanged(rect: Rect) {

    }

    override fun handleEvent(event: TouchEventChunk): Boolean {
        return false
    }

    fun initPosition(editorShowState: EditorShowState) {
        val colorPipetteState = pipetteState
        // An already placed pipette keeps its position; an unplaced one starts at the crop rect's
        // centre.
        if (colorPipetteState.positionX > 0 && colorPipetteState.positionY > 0) return

        val rect = MultiRect.obtain()
        editorShowState.fillCropRect(rect)
        colorPipetteState.setPosition(rect.centerX(), rect.centerY())
        rect.recycle()
    }

    /**
     * The image rect changed: the layer takes the new canvas transformation and a placed pipette
     * is pulled back inside the new visible bounds, as [onStop] does.
     */
    fun updateShowState(editorShowState: EditorShowState) {
        // Runs before getVisibleBounds, so the bounds are computed from the state just applied.
        updateFromState(editorShowState)
        val bounds = getVisibleBounds()
        if (pipetteState.positionX > 0 && pipetteState.positionY > 0) {
            pipetteState.setPosition(
                MathUtils.clamp(pipetteState.positionX, bounds.left, bounds.right),
                MathUtils.clamp(pipetteState.positionY, bounds.top, bounds.bottom)
            )
        }
    }

    companion object {
        private val RENDER_PRECISION = 255f
        private val DOUBLE_TAP_MAX_TIME_DIFF = 150L
        /**
         * Sizes are density-independent and are multiplied by uiDensity wherever they are used.
         */
        private val RADIUS = 45
        private val FILL_RADIUS = RADIUS + 8
        private val RING_WIDTH = 1f
        private val RING_LIGHT_COLOR = 0x29_000000
        private val RING_DARK_COLOR = 0x29_FFFFFF
        private val CROSSHAIR_WIDTH = 2f
        private val CROSSHAIR_COLOR_LIGHT = 0x66_000000
        private val CROSSHAIR_COLOR_DARK = 0x66_FFFFFF
        private val CROSSHAIR_DISTANCE = 2
        private val CROSSHAIR_LENGTH = 3
        @Suppress("DEPRECATION")
        private val LAYER_FLAG = Canvas.ALL_SAVE_FLAG
    }
}
