/*
 * Shows the rendered image preview on an OpenGL surface and routes every touch on it either to the
 * view's own pan and zoom or to the editor's layers. Touches arrive in onTouchEvent, are mapped
 * through the inverse of uiSafeTransformation into image coordinates and go to handleTouch, which
 * picks the double tap, tap selection, pan/zoom or layer update path from showState flags and the
 * pointer count. renderGl drives the operator chain built by createRoxOperator and reports preview
 * readiness through showState events, while onDraw paints the canvas-drawing layers on top. The
 * lazily resolved settings need a state handler before first use, and attachStateHandler must run
 * before rendering or touch handling.
 */
package ly.img.android.pesdk.backend.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.opengl.GLES20
import android.util.AttributeSet
import android.view.MotionEvent
import com.alrolio.android.R
import java.lang.ref.WeakReference
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation2
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.CanvasSettings
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.graphics.RoxOperation
import ly.img.android.pesdk.backend.operator.graphics.RoxOperator
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUISurfaceView
import ly.img.android.pesdk.utils.ClassArrayLoader
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TouchEventChunk

/**
 * The GlGround shows the preview image.
 * This class contains the preview renderer and the touch event callbacks for all layers.
 *
 * It calculates the matching transformation of the image.
 */
open class GlGround
/**
 * The default creator of [GlGround]
 *
 * @param context      see [ImgLyUISurfaceView.ImgLyUISurfaceView]
 * @param attrs        see [ImgLyUISurfaceView.ImgLyUISurfaceView]
 * @param defStyleAttr ignored, the super class always gets 0
 */
@JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : ImgLyUISurfaceView(context, attrs, 0) {

    // Resolved once, on first access, from stateHandler, so it must not be read before a handler
    // is attached; the same instance stays cached afterwards.
    private val editorSaveState by lazy { stateHandler.getSettings(EditorSaveState::class.java) }

    private val transformSettings by lazy { stateHandler.getSettings(TransformSettings::class.java) }
    private val layerListSettings by lazy { stateHandler.getSettings(LayerListSettings::class.java) }
    private val canvasSettings by lazy { stateHandler.getSettings(CanvasSettings::class.java) }

    // Zoom and translation recorded when a pan/zoom gesture resets; each later event of the
    // gesture is computed from these base values, not from the previous event.
    private var startScale = 0f
    private var startTranslateX = 0f
    private var startTranslateY = 0f

    // Whether the previous event was handled as a one- or two-pointer view transform; handleTouch
    // uses them to end a transform gesture once its events stop qualifying.
    private var singleTouchActive = false
    private var multiTouchActive = false
    // Set once a layer has received onUpdate; a later tap or view transform clears it and
    // dispatches CANCELED_LAYER_EVENT so the interrupted layer gesture is reported.
    private var layerEventCanceled = false

    // Layer dragged without being selected, kept for the current gesture only; while it is set,
    // two-pointer events are not treated as a view transform.
    var currentTempMovableLayer: AbsLayerSettings? = null

    /**
     * The [RoxOperator] chain that is the main imageProcessor
     *
     * @see RoxOperator
     */
    var roxOperator: RoxOperator? = null

    /**
     * The preview background color as RGBA.
     */
    var backgroundColor = floatArrayOf(0f, 0f, 0f, 1f)
    /**
     * The horizontal offset of the image in pixel
     */
    private var translateX: Float = 0.toFloat()
    /**
     * The vertical offset of the image in pixel
     */
    private var translateY: Float = 0.toFloat()
    /**
     * The factor the image is zoomed
     */
    private var zoomScale = 1f
    /**
     * This represents the image aspect ratio and will be Float.MIN_VALUE if the ratio is not fixed yet.
     */
    private var aspectRatio = java.lang.Float.MIN_VALUE
    /**
     * This is a calculation cache to avoid allocations
     */
    private val transformCenter = FloatArray(2)
    /**
     * This is a calculation cache to avoid allocations
     */
    private val transformOffset = FloatArray(2)

    // renderGl sets glSafeTransformation from uiSafeTransformation at the start of every frame,
    // while touch mapping inverts uiSafeTransformation.
    var uiSafeTransformation: Transformation2 = Transformation2.obtainPermanent()
    var glSafeTransformation: Transformation2 = Transformation2.obtainPermanent()

    // Only takes effect while a save is running; renderGl resets it to false otherwise.
    override var allowBackgroundRender = false

    var stage = Rect()

    init {
        // Gives the view a fixed resource id.
        id = R.id.glGroundView
    }

    final override fun createRoxOperator(): Boolean {
        // Returns false without building anything until the stage has a positive size and the
        // shown image rect is wider than one pixel.
        if (stage.width() <= 0
                || stage.height() <= 0
                || !(showState.imageRect.width() > 1)) {
            return false
        }

        // The operator stack resource is chained first with false, then the export stack with
        // true, and the operator keeps a reference back to this view.
        roxOperator = RoxOperator(stateHandler, headlessRendered = false).apply {
            chainOperations(ClassArrayLoader.recursiveClassArrayLoad(
                    R.array.imgly_operator_stack,
                    RoxOperation::class.java
            ), false)
            chainOperations(ClassArrayLoader.recursiveClassArrayLoad(
                    R.array.imgly_operator_export_stack,
                    RoxOperation::class.java
            ), true)

            this.ground = this@GlGround
        }
        return true
    }

    /**
     * Attaches the [StateHandler] and prepares the layers.
     */
    final override fun attachStateHandler(stateHandler: StateHandler) {
        super.attachStateHandler(stateHandler)
        // Lets showState reach this view without keeping it alive; detachStateHandler clears the
        // reference again.
        showState.glGroundRef = WeakReference(this)

        // The obtained canvas transformation is stored into uiSafeTransformation and the temporary
        // instance is returned with recycle.
        showState.getCanvasTransformation().let {
            uiSafeTransformation.set(it)
            it.recycle()
        }

        backgroundColor =
                stateHandler.getSettings(LayerListSettings::class.java).backgroundColor
        layerListSettings.doWhileLockedRead {
            for (layer in layerListSettings.layerSettingsList) {
                layer.layer.isSelectable
            }
        }
        // Resizes layers and requests a non-forced redraw; both act only once the view reports
        // itself bound.
        updateLayerSizes()
        requestRedraw(false)
    }

    /**
     * Detaches the [StateHandler], stops the layers and releases the [RoxOperator].
     */
    final override fun detachStateHandler(stateHandler: StateHandler) {
        // Stops every layer under the list's read lock, then releases and drops the operator so
        // createRoxOperator can build a new one.
        super.detachStateHandler(stateHandler)
        layerListSettings.doWhileLockedRead {
            for (layer in layerListSettings.layerSettingsList) {
                layer.layer.onStop()
            }
        }

        roxOperator?.onRelease()
        roxOperator = null

        showState.glGroundRef = WeakReference(null)
    }

    // Any two instances of the same runtime class compare equal and share one hash code, whatever
    // their state.
    final override fun equals(other: Any?): Boolean = other != null && javaClass == other.javaClass

    final override fun hashCode(): Int = javaClass.hashCode()

    final override fun renderGl() {

        // Resets GL state that layer or operator rendering may depend on before each frame.
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glDisable(GLES20.GL_DITHER)
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        GLES20.glDisable(GLES20.GL_SAMPLE_COVERAGE)
        GLES20.glDisable(GLES20.GL_POLYGON_OFFSET_FILL)

        GLES20.glHint(GLES20.GL_GENERATE_MIPMAP_HINT, GLES20.GL_NICEST)

        // The clear color comes from backgroundColor, which attachStateHandler set from the layer
        // list settings.
        GlClearScissor.setColor(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3])

        glSafeTransformation.set(uiSafeTransformation)

        // A background render is only kept while a save is in progress; with no save running the
        // frame falls back to the preview render.
        if (allowBackgroundRender && !editorSaveState.isSaving) {
            allowBackgroundRender = false
        }

        if (allowBackgroundRender) {
            // The non-preview render returns early, so no preview events are dispatched for that
            // frame.
            roxOperator?.render(isPreview = false)
            return
        } else {
            roxOperator?.render(isPreview = true)
        }

        showState.apply {

            // The first preview frame switches showState to interactive and dispatches
            // PREVIEW_IS_READY once; PREVIEW_RENDERED follows on every preview frame.
            if (!isInteractive) {
                isInteractive = true
                dispatchEvent("EditorShowState.PREVIEW_IS_READY", false)
            }

            dispatchEvent("EditorShowState.PREVIEW_RENDERED", false)
        }
    }

    final override fun requestRedraw(force: Boolean) {
        // Redraw requests are dropped while the view is unbound, unless a save is running.
        if (!bound && !editorSaveState.isSaving) {
            return
        }
        super.requestRedraw(force)
    }

    /** Frames per second of a video source (LoadState.SOURCE_INFO); an image source leaves it 0. */
    private var frameRate = 0f

    // Stores the value in frameRate.
    fun setFrameRate(fps: Float) {
        frameRate = fps
    }

    /**
     * Updates the size of all Layers.
     */
    fun updateLayerSizes() {
        // Unlike onSizeChanged, only selectable layers are resized here, and nothing happens
        // before the view is bound.
        if (!bound) {
            return
        }

        layerListSettings.doWhileLockedRead {
            for (layerSetting in layerListSettings.layerSettingsList) {
                val layer = layerSetting.layer
                if (layer.isSelectable) {
                    layer.setSize(stage.width(), stage.height())
                }
            }
        }
    }

    /**
     * Invalidates this view
     */
    fun invalidateView() {
        super.invalidate()
    }

    /**
     * Handles touch event
     *
     * @param event the touch event in image coordinates
     */
    fun handleTouch(event: TouchEventChunk) {

        // A one-pointer view pan is blocked when sprites may be moved without selection, so a
        // single finger then goes to the layer path instead.
        val singleTouch = !canvasSettings.moveSpritesWithoutSelection &&
                            showState.hasFlag(1) &&
                            event.event.pointerCount == 1

        val multiTouch = currentTempMovableLayer == null &&
                    showState.hasFlag(2) &&
                    event.event.pointerCount == 2

        // Path priority below is double tap, then tap, then view transform, then layer update.
        val tapOnly = showState.hasFlag(4) && event.isTapOnly
        val doubleTap = showState.hasFlag(8) && TouchEventChunk.previousTapPending

        // Enters only when a view transform was active and the current event no longer qualifies
        // for one, such as a second finger leaving a pinch; the gesture ends on action up and the
        // event is otherwise swallowed.
        if (!(!multiTouchActive && !singleTouchActive || multiTouch || singleTouch)) {
            if (event.isActionUp) {
                if (layerEventCanceled) {
                    layerEventCanceled = false
                    showState.dispatchEvent("EditorShowState.CANCELED_LAYER_EVENT", false)
                }
                showState.dispatchEvent("EditorShowState.LAYER_TOUCH_END", false)
                singleTouchActive = false
                multiTouchActive = false
            }
            return
        }

        singleTouchActive = singleTouch
        multiTouchActive = multiTouch

        if (doubleTap) {

            // Double click event
            showState.dispatchEvent("EditorShowState.LAYER_DOUBLE_TAPPED", false)

        } else if (tapOnly) {

            // Tap event, dump the current layerEvent and take over the focus
            if (layerEventCanceled) {
                layerEventCanceled = false
                showState.dispatchEvent("EditorShowState.CANCELED_LAYER_EVENT", false)
            }

            // Searches from the last layer in the list to the first, so the topmost visible layer
            // whose onTouch accepts the tap is selected; if none does, the selection is cleared to
            // null.
            var hit: AbsLayerSettings? = null
            layerListSettings.doWhileLockedRead {
                for (index in layerListSettings.layerSettingsList.indices.reversed()) {
                    val layer = layerListSettings.layerSettingsList[index]
                    if (layer.layer.isVisible
                            && layer.layer.onTouch(event)) {
                        hit = layer
                        break
                    }
                }
            }
            layerListSettings.selectedLayer = hit

        } else if (singleTouch || multiTouch) {
            // Clean all layer events, start transformation, take over the focus
            if (layerEventCanceled) {
                layerEventCanceled = false
                showState.dispatchEvent("EditorShowState.CANCELED_LAYER_EVENT", false)
            }

            // Example: with startScale 1.2 and a parent scale of 2, zoomScale is 2.4, kept between
            // 1 and 30.
            if (event.needsReset) {
                startTranslateX = translateX
                startTranslateY = translateY
                startScale = zoomScale
            } else {
                val normal = event.obtainDiff()
                val parent = event.parentEvent.obtainDiff()

                val imageArea = MultiRect.obtain()
                showState.fillCropRect(imageArea)

                val cropRect = transformSettings.cropRect

                val minZoomScale = 1f
                val maxZoomScale = 30f

                zoomScale = MathUtils.clamp(startScale * parent.scale, minZoomScale, maxZoomScale)

                // Fits the crop into the image area; with a 1000x800 area and a 2000x1000 crop
                // this is min(0.5, 0.8) = 0.5, floored at 0.001 to avoid a zero or negative scale.
                val scaleCorrection = Math.max(
                        0.001f,
                        Math.min(
                                imageArea.width() / cropRect.width(),
                                imageArea.height() / cropRect.height()
                        )
                )

                val maxZoomScaleCropped = zoomScale * scaleCorrection

                // Continuing the example, 1.2 gives maxTx = (2400 - 1000) / 2 = 700 and maxTy =
                // (1200 - 800) / 2 = 200, so the image cannot be panned past its edges; a crop
                // smaller than the area gives 0.
                val maxTx = Math.max((cropRect.width() * maxZoomScaleCropped - imageArea.width()) / 2f, 0f)
                val maxTy = Math.max((cropRect.height() * maxZoomScaleCropped - imageArea.height()) / 2f, 0f)

                // Panning is the negated parent offset from the start translation; a start of 0
                // and xDiff of 900 gives -900, clamped to -700.
                translateX = MathUtils.clamp(startTranslateX - parent.xDiff, -maxTx, maxTx)
                translateY = MathUtils.clamp(startTranslateY - parent.yDiff, -maxTy, maxTy)

                transformCenter[0] = cropRect.centerX()
                transformCenter[1] = cropRect.centerY()
                transformOffset[0] = imageArea.centerX() - translateX
                transformOffset[1] = imageArea.centerY() - translateY

                // Centres the crop rect on the image area shifted by the translation, at the
                // combined scale.
                showState.applyTransformation(maxZoomScaleCropped, transformCenter, transformOffset)

                normal.recycle()
                cropRect.recycle()
                imageArea.recycle()
            }
        } else {
            // Take over the touch event as long as the layerEvent is no released
            if (event.needsReset) {
                // LAYER_TOUCH_START is sent only at gesture start, not for each move event.
                showState.dispatchEvent("EditorShowState.LAYER_TOUCH_START", false)
            }
            // The active layer takes precedence over the selected one as touch target.
            val touchLayer = layerListSettings.activeLayer ?: layerListSettings.selectedLayer

            // Send the touch event to the current active layer
            var targetLayer = touchLayer?.layer
            if (targetLayer != null) {
                layerEventCanceled = true
                targetLayer.onUpdate(event)
            } else {
                // Touch event new to any layer, check if a layer is in range
                if (canvasSettings.moveSpritesWithoutSelection) {
                    // A temporary drag target is only searched at gesture start; once found, it
                    // receives all later events until action up, with touching set to true only
                    // around its onUpdate call.
                    if (event.needsReset
                            || currentTempMovableLayer != null) {

                        if (currentTempMovableLayer == null) {
                            layerListSettings.doWhileLockedRead {
                                for (index in layerListSettings.layerSettingsList.indices.reversed()) {
                                    val layer = layerListSettings.layerSettingsList[index]

                                    if (layer.layer.isVisible && layer.layer.onTouch(event)) {
                                        currentTempMovableLayer = layer
                                        break
                                    }
                                }
                            }
                        }
                        if (currentTempMovableLayer != null) {
                            currentTempMovableLayer!!.touching = true
                            targetLayer = currentTempMovableLayer!!.layer
                            layerEventCanceled = true
                            targetLayer.onUpdate(event)
                            currentTempMovableLayer!!.touching = false
                        }
                    }
                }
            }

            if (event.isActionUp) {
                // The history entry is saved only when a layer was moved without selection; the
                // temporary target is cleared either way.
                if (currentTempMovableLayer != null) {
                    // Store the moved layer in the history
                    stateHandler.getSettings(HistoryState::class.java).save(0, LayerListSettings::class.java)
                }
                currentTempMovableLayer = null
                showState.dispatchEvent("EditorShowState.LAYER_TOUCH_END", false)
            }
        }

        // Any action up ends the gesture state, whichever path handled it.
        if (event.isActionUp) {
            layerEventCanceled = false
            singleTouchActive = false
            multiTouchActive = false
        }
    }

    final override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        showState.apply {
            // Fills with the layer list background color unless showState is both dirty and
            // interactive; the floats in 0..1 are scaled to 0..255, with index 3 as alpha and
            // indices 0 to 2 as red, green and blue.
            if (!isDirty || !isInteractive) {
                val layerListSettings = stateHandler.getSettings(LayerListSettings::class.java)
                canvas.drawColor(Color.argb(Math.round(layerListSettings.backgroundColor[3] * 255f), Math.round(layerListSettings.backgroundColor[0] * 255f),
                        Math.round(layerListSettings.backgroundColor[1] * 255f), Math.round(layerListSettings.backgroundColor[2] * 255f)))
            }
        }

        // Layers are drawn in list order, so later layers appear on top; layerOrNull skips layers
        // whose UI layer does not exist.
        layerListSettings.doWhileLockedRead {
            for (layer in layerListSettings.layerSettingsList) {
                val layerUILayer = layer.layerOrNull
                if (layerUILayer is CanvasDrawer) {
                    if (layerUILayer.shouldDraw()) {
                        layerUILayer.draw(canvas)
                    }
                }
            }
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The aspect ratio is fixed by the first size change and kept afterwards; a first size of
        // 1080x1920 gives 0.5625.
        aspectRatio = if (aspectRatio == java.lang.Float.MIN_VALUE) w.toFloat() / h.toFloat() else aspectRatio
        stage.set(0, 0, w, h)
        // Every layer, selectable or not, gets the new stage size here.
        layerListSettings.doWhileLockedRead {
            for (layerSetting in layerListSettings.layerSettingsList) {
                val layerUILayer = layerSetting.layer
                layerUILayer?.setSize(stage.width(), stage.height())
            }
        }
    }

    /**
     * This is the touch event callback.
     *
     *
     * Inspect [View.onTouchEvent] for further explanation
     */
    @SuppressLint("ClickableViewAccessibility")
    final override fun onTouchEvent(event: MotionEvent): Boolean {
        // Screen coordinates are mapped to image coordinates with the inverse of the UI
        // transformation; the inverse is recycled right after the chunk is built.
        val uiSafeInvertedTransformation = uiSafeTransformation.copyInverted()
        val transformedMotionEvent = TouchEventChunk.obtain(event, uiSafeInvertedTransformation, false)
        uiSafeInvertedTransformation.recycle()
        // The chunk is recycled even if handleTouch throws, and the view always returns true,
        // consuming every touch event.
        try {
            handleTouch(transformedMotionEvent)
        } finally {
            transformedMotionEvent.recycle()
        }
        return true
    }
}
