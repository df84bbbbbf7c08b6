/*
 * Lets the user place the focus tool's sharp area by touch and draws its outline. onUpdate records
 * the settings when a gesture starts, then writes those start values plus the gesture's offset,
 * scale and turn back into FocusSettings. draw reads the same settings and converts them from
 * image fractions to canvas pixels through the inherited transformation, with an alpha set by
 * animationProgress. Every change calls showFocusArea, which restarts the fade, so the outline
 * stays visible while the user works.
 */
package ly.img.android.pesdk.backend.layer

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import ly.img.android.pesdk.backend.layer.base.ShowStateLayer
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TouchEventChunk

/**
 * The touch layer of the focus tool: it outlines the sharp area of [FocusSettings] over the image
 * (two circles for a radial focus, two pairs of lines for a linear or mirrored one) and moves,
 * scales and turns it with one- and two-finger gestures. The outline fades out after a change.
 */
class FocusUILayer(stateHandler: StateHandler) : ShowStateLayer(stateHandler) {

    @JvmField
    val focusSettings: FocusSettings = stateHandler.getStateModel(FocusSettings::class.java)

    /** 1 while the outline is fully shown, fading to 0. */
    @JvmField
    var animationProgress = 0f

    private val loadState: LoadState = stateHandler.getStateModel(LoadState::class.java)

    /**
     * Kept so that a newer showFocusArea can cancel a running fade before it starts its own.
     */
    private var fadeAnimator: ValueAnimator? = null

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = LINE_COLOR
        strokeWidth = LINE_WIDTH
    }

    /**
     * Holds focusX, focusY, inner radius and outer radius at gesture start; offsets are added to
     * these, not to the current values, so they do not pile up across events.
     */
    private val startValues = DoubleArray(4)
    private var startAngle = 0f

    /** Shows the outline; with [fadeOut] it fades away afterwards. */
    fun showFocusArea(fadeOut: Boolean) {
        fadeAnimator?.cancel()
        animationProgress = 1f
        if (fadeOut) {
            // With fadeOut the outline stays fully visible for FADE_DELAY (1000 ms) and then runs
            // from 1 to 0 over FADE_DURATION (500 ms); without it, this method starts no fade.
            fadeAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                startDelay = FADE_DELAY
                duration = FADE_DURATION
                addUpdateListener(FocusAnimationUpdater(this@FocusUILayer))
                start()
            }
        }
        postInvalidateUi()
    }

    @JvmOverloads
    fun refresh(force: Boolean = false) {
        // force also marks the layer dirty; otherwise this only posts a redraw.
        if (force) dirty = true
        postInvalidateUi()
    }

    fun updateTransformation(showState: EditorShowState) = updateFromState(showState)

    fun onTransformationChanged(showState: EditorShowState) = updateFromState(showState)

    override fun onStart() {
        super.onStart()
        // State is read before showing, so the first outline is drawn at the current focus.
        updateFromState(showState)
        showFocusArea(true)
    }

    override fun onBoundsChanged(rect: Rect) {
        // Kept for draw, which sizes the lines of the linear modes from these bounds.
        bounds.set(rect)
    }

    override fun isTouchable(): Boolean = isRunning && focusSettings.focusMode != FocusSettings.MODE.NO_FOCUS

    override fun isSelectable(): Boolean = false

    /**
     * One finger moves the centre, two fingers also scale both radii and turn the angle, each
     * relative to where the gesture began.
     */
    override fun onUpdate(touchEvent: TouchEventChunk) {
        val settings = focusSettings
        if (settings.focusMode == FocusSettings.MODE.NO_FOCUS) return
        // The first event of a gesture only records start values and moves nothing.
        if (touchEvent.needsReset) {
            startValues[0] = settings.focusX
            startValues[1] = settings.focusY
            startValues[2] = settings.focusInnerRadius
            startValues[3] = settings.focusOuterRadius
            startAngle = settings.focusAngle
            return
        }
        val imageSize = loadState.imageSize
        val scale = canvasScale()
        // Without an image size or a positive scale the offsets below would divide by zero, so the
        // event is dropped.
        if (imageSize.width <= 0 || imageSize.height <= 0 || scale <= 0f) return

        val diff = touchEvent.obtainDiff()
        // Scale and angle change only with two fingers; a non-finite or non-positive scale counts
        // as 1, which leaves the radii as they were at gesture start.
        val scaleDiff = if (touchEvent.isMultiTouch && diff.scale.isFinite() && diff.scale > 0f) diff.scale.toDouble() else 1.0
        val angleDiff = if (touchEvent.isMultiTouch) diff.angleDiff else 0f
        // Screen offsets become image fractions: a 200 px drag at scale 0.5 is 400 image pixels,
        // which on a 4000 px wide image moves focusX by 0.1.
        settings.setFocusPosition(
            startValues[0] + diff.xDiff / scale / imageSize.width,
            startValues[1] + diff.yDiff / scale / imageSize.height,
            startAngle + angleDiff,
            startValues[2] * scaleDiff,
            startValues[3] * scaleDiff
        )
        // The pooled diff is handed back once its values have been read.
        diff.recycle()
        showFocusArea(true)
    }

    /** How many screen pixels one image pixel takes. */
    private fun canvasScale(): Float = transformationChunk.mapRadius(1f)

    override fun draw(canvas: Canvas) {
        val settings = focusSettings
        val mode = settings.focusMode
        if (!isRunning || mode == FocusSettings.MODE.NO_FOCUS || animationProgress <= 0f) return
        val imageSize = loadState.imageSize
        val shortSide = Math.min(imageSize.width, imageSize.height).toFloat()

        // The focus is placed on the image in image pixels, then on the canvas.
        val center = floatArrayOf(
            (settings.focusX * imageSize.width).toFloat(),
            (settings.focusY * imageSize.height).toFloat()
        )
        transformationChunk.mapPoints(center)
        val scale = canvasScale()
        // Radii are fractions of the image's shorter side: inner 0.2 on a 4000 x 3000 image is 600
        // image pixels, or 150 canvas pixels at scale 0.25.
        val inner = (settings.focusInnerRadius * shortSide).toFloat() * scale
        val outer = (settings.focusOuterRadius * shortSide).toFloat() * scale

        // Alpha follows the fade: a progress of 0.4 gives 102 of 255.
        linePaint.alpha = (FULL_ALPHA * animationProgress).toInt()
        when (mode) {
            FocusSettings.MODE.RADIAL, FocusSettings.MODE.GAUSSIAN -> {
                canvas.drawCircle(center[0], center[1], inner, linePaint)
                canvas.drawCircle(center[0], center[1], outer, linePaint)
            }
            else -> {
                // The lines run across the whole layer on both sides of the centre, turned by the
                // focus angle.
                val length = Math.max(bounds.width(), bounds.height()) * 2f
                // save and restore keep the rotation to these lines, so later drawing on the
                // canvas is not turned.
                canvas.save()
                canvas.rotate(settings.focusAngle, center[0], center[1])
                for (distance in floatArrayOf(inner, outer)) {
                    canvas.drawLine(center[0] - length, center[1] - distance, center[0] + length, center[1] - distance, linePaint)
                    canvas.drawLine(center[0] - length, center[1] + distance, center[0] + length, center[1] + distance, linePaint)
                }
                canvas.restore()
            }
        }
    }

    companion object {
        private const val LINE_COLOR = -0x1
        private const val FULL_ALPHA = 255
        private const val LINE_WIDTH = 2f
        private const val FADE_DELAY = 1000L
        private const val FADE_DURATION = 500L
    }
}
