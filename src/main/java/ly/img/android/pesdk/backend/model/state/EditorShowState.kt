/*
 * Holds the editor's on-screen view state: the decoded image bounds, the visible view area, and
 * the transformation that fits the crop rect into that area, plus zoom and several flags. Load
 * results enter through applyLoadState, which records the image rect and then refits the
 * transformation on the main thread. Every refit goes through updateTransformation. It computes a
 * fitting scale and centre points, then either applies them at once through applyTransformation or
 * animates there, with TransformAnimatorListener applying the exact end state.
 */
package ly.img.android.pesdk.backend.model.state

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect

import java.lang.ref.WeakReference

import kotlin.math.min

import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation2
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.views.GlGround
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Show screen state depending on the state of the device and some decoded image properties
 */
class EditorShowState : ImglyState() {
    var zoom = 1f
    /**
     * A value of -1 (or anything up to 0) leaves the bottom of the working area unclamped; with
     * viewRect 0..1200 and maxBottom 900, updateTransformation and fillCropRect use a 900-high
     * area.
     */
    var maxBottom: Int = -1
    var isSnapping = false
    var isDirty = false
    var isPngImage = false
    var isRestoring = false
    var isInteractive = false


    //<editor-fold desc="Access pre-cached variables">
    private val transformSettingsHandler by lazy { getState<TransformSettings>() }
    private val loadStateHandler by lazy { getState<LoadState>() }
    //</editor-fold>

    // Bit mask, checked with [hasFlag]
    var flags = 15

    /**
     * True only when every bit of flag is set: with the default 15, hasFlag(4) and hasFlag(12)
     * hold but hasFlag(16) does not, and hasFlag(0) is always true.
     */
    fun hasFlag(flag: Int): Boolean = (flags and flag) == flag

    /*
     * Image section
     */
    /// This is the absolute position of the image
    @JvmField
    var imageRect = Rect(0, 0, 1, 1)
    val cropRectCopy = MultiRect.obtainPermanentSize(1f, 1f)
    /// This is the absolute view position of view scaled by the ratio of the editor
    val viewRect = Rect()
    private val clampRect = Rect()

    /// This is the absolute position of the view to the container
    var transformation: Transformation2? = null

    var animator: ValueAnimator? = null
    val listener = TransformAnimatorListener()

    fun applyLoadState(loadState: LoadState) {
        val imageSize = loadState.imageSize
        // Without a decoded size or a laid-out view there is nothing to fit, so the state is left
        // untouched.
        if ((imageSize.isEmpty || viewRect.width() <= 0) || viewRect.height() <= 0) return

        // Only the PESDK product reads the image source; for other products the format is null and
        // isPngImage becomes false.
        val source = if (loadState.getProduct() == IMGLYProduct.PESDK) loadState.imageSource else null
        val format = source?.getImageFormat()
        isPngImage = format === ImageFileFormat.PNG

        imageRect = Rect(0, 0, loadState.imageSize.width, loadState.imageSize.height)
        cropRectCopy.set(getImageRect())
        dispatchEvent(EVENT_IMAGE_RECT)

        // The transformation is refit on the UI thread; the cached crop rect is obtained from the
        // pool and recycled once it has been applied.
        ThreadUtils.mainHandler.post {
            val cropRect = getCropRect()
            updateTransformation(cropRect, layerScale)
            cropRect.recycle()
        }
    }

    /**
     * The rect comes from the pool, and the caller must recycle it.
     */
    fun getCropRect(): MultiRect {
        val transformSettings = getState<TransformSettings>()
        val cropRect = MultiRect.obtain()
        return transformSettings.cropRectCached(cropRect)
    }

    fun getTransformedCropRect(): MultiRect {
        val trans = getCanvasTransformation()
        try {
            val transformSettings = getState<TransformSettings>()
            val cropRect = MultiRect.obtain()
            transformSettings.fillCropRect(cropRect, trans)
            return cropRect
        } finally {
            // Recycled even if fillCropRect throws; the crop rect is handed to the caller, who
            // must recycle it.
            trans.recycle()
        }
    }

    fun getCanvasTransformation(): Transformation2 {
        // On first use a permanent transformation is stored in the field before
        // applyTransformSettings runs, because applyTransformation only writes through a non-null
        // transformation.
        val trans = transformation ?: Transformation2.obtainPermanent().apply {
            reset()
            transformation = this
            applyTransformSettings(transformSettingsHandler)
        }
        // The result is the transform settings' transformation followed by this view
        // transformation; getTransformedCropRect recycles it after use.
        return transformSettingsHandler.transformation.apply {
            postConcat(trans)
        }
    }

    fun applyTransformSettings(transformSettings: TransformSettings?) {
        val cropRect = transformSettings!!.cropRect
        updateTransformation(cropRect, layerScale)
        cropRect.recycle()
    }

    /**
     * Scratch buffers that each updateTransformation call overwrites, so the animation listener
     * keeps its own copies.
     */
    private val sourcePoint = FloatArray(2)
    private val destinationPoint = FloatArray(2)

    fun applyTransformation(
            targetScale: Float,
            sourcePoint: FloatArray?,
            destinationPoint: FloatArray?
    ) {
        // A running animation is cancelled so that its end callback cannot overwrite this
        // immediate value.
        animator?.cancel()
        zoom = targetScale
        transformation?.setPolyWithScale(targetScale, sourcePoint, destinationPoint)
        dispatchEvent(EVENT_TRANSFORMATION)
    }

    /**
     * Fits cropRect, enlarged by layerScale, into the working area. A 1000x800 area and a
     * 2000x1000 crop give min(0.5, 0.8) = 0.5 with layerScale 1, and min(0.4545, 0.7273) = 0.4545
     * with layerScale 1.1. The 0.0001 floor stops an empty area from giving scale 0.
     */
    fun updateTransformation(
            cropRect: MultiRect,
            layerScale: Float,
            withAnimation: Boolean = false
    ) {
        // This rect is for the clamping of the working area.
        // We take the view rect which is the editor view now
        val clampRect = clampRect.apply {
            set(viewRect)
            if (maxBottom > 0) {
                bottom = min(viewRect.bottom, maxBottom)
            }
            // Moving to the origin makes the centre view-relative, so a 1000x800 area gives the
            // destination point (500, 400).
            offsetTo(0, 0)
        }

        // Set the new scale
        val targetScale = min(
                (clampRect.width() / (cropRect.width() * layerScale)),
                (clampRect.height() / (cropRect.height() * layerScale))
        ).coerceAtLeast(0.0001f)

        // Set relative anker point to the crop rect in the current transformation
        sourcePoint[0] = cropRect.centerX()
        sourcePoint[1] = cropRect.centerY()

        // Set to center of the clamping rect (viewRect)
        destinationPoint[0] = clampRect.centerX().toFloat()
        destinationPoint[1] = clampRect.centerY().toFloat()

        // apply or animate the matrix change
        if (withAnimation) {
            animator?.cancel()

            val oldTrans = Transformation2.obtain().apply { set(transformation) }
            val targetTrans = Transformation2.obtain().apply {
                setPolyWithScale(targetScale, sourcePoint, destinationPoint)
            }

            // Listeners are added only once; later refits just swap the start and end values.
            if (animator == null) {
                animator = ValueAnimator.ofObject(Transformation2.EVALUATOR, oldTrans, targetTrans)
                animator?.addUpdateListener(TransformationUpdateListener(this))
                animator?.addListener(listener)
            } else {
                animator?.setObjectValues(oldTrans, targetTrans)
            }

            // Cancelling the previous run set isCancelled, so it is reset before the new start.
            listener.isCancelled = false
            listener.targetScale = targetScale
            sourcePoint.copyInto(listener.startValues)
            destinationPoint.copyInto(listener.endValues)

            animator?.apply {
                startDelay = 200
                duration = 500
                start()
            }
        } else {
            applyTransformation(targetScale, sourcePoint, destinationPoint)
        }
    }

    fun updateFromSettings(withAnimation: Boolean = false) {
        val cropRect = transformSettingsHandler.cropRectCached(MultiRect.obtain())
        updateTransformation(cropRect, layerScale, withAnimation)
        cropRect.recycle()
    }

    fun getImageRect(): Rect {
        val rect = imageRect
        // A width above 1 means the real size is already stored. Off the UI thread, the initial
        // 1x1 placeholder is replaced by the size read from LoadState and cached.
        return if (rect.width() > 1 || ThreadUtils.isUiThread()) rect else {
            loadStateHandler.run { Rect(0, 0, imageSize.width, imageSize.height) }
                .also { imageRect = it }
        }
    }

    /**
     * This is the selected layer's scale factor, or 1 when nothing is selected; FrameSettings, for
     * one, reports 1.1.
     */
    val layerScale: Float get() = getState<LayerListSettings>().selectedLayer?.scaleFactor ?: 1f

    /**
     * Transforms [cropRect] with [transformation]
     */
    fun writeCropRect(cropRect: MultiRect?, transformation: Transformation2?) {
        val state = getState<TransformSettings>()
        state.fillCropRect(cropRect!!, transformation!!)
    }

    fun fillCropRect(rect: MultiRect) {
        // Fills rect with the same origin-based working area that updateTransformation fits into,
        // as floats.
        rect.set(viewRect)
        if (maxBottom > 0) {
            rect.clampBottom(min(viewRect.bottom, maxBottom).toFloat())
        }
        rect.offsetTo(0f, 0f)
    }


    /**
     * Held weakly, so this state does not keep the GL view alive.
     */
    var glGroundRef = WeakReference<GlGround?>(null)

    inner class TransformAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationCancel(animation: Animator) {
            isCancelled = true
        }

        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {
            // Android calls onAnimationEnd after onAnimationCancel too, so this check stops a
            // cancelled run from jumping to its target.
            if (isCancelled) return
            applyTransformation(targetScale, startValues, endValues)
        }

        override fun onAnimationStart(animation: Animator) {
            isCancelled = false
        }

        var isCancelled = false
        var targetScale = 0f
        val startValues = floatArrayOf(0f, 0f)
        val endValues = floatArrayOf(0f, 0f)

    }

    companion object {
        const val EVENT_TRANSFORMATION = "EditorShowState.TRANSFORMATION"
        const val EVENT_IMAGE_RECT = "EditorShowState.IMAGE_RECT"
    }

    /** Set by the editor activity once its views are made (before `EditorShowState.IS_READY`). */
    var isReady = false
}
