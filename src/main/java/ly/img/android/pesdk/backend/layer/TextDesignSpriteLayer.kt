/*
 * Lays out a text design on a worker thread, draws it into a canvas-backed texture, and then draws
 * that texture into the image with GL. When the layer is inverted, a colour fill with a cut-out is
 * drawn first. In edit mode, snap guides and arrow handles are drawn on a Canvas. onUpdate turns
 * touch gestures into a normalized position, size and rotation, writes them to the settings and
 * fires events. onStateChanged reacts to settings events either by marking the text dirty and
 * rendering again, or by just refreshing the layer. The volatile flags textDirty, rendering and
 * textureReady coordinate the task with the drawing code: scheduleRender sets rendering, the task
 * clears it, and render only draws once textureReady is set. The GL objects are created lazily by
 * onInit on the first render call, and no render can be scheduled before that.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.opengl.GLES20
import ly.img.android.SdkUtils
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.CanvasTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.ParcelableHolder
import ly.img.android.pesdk.backend.model.chunk.Transformation2
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.SnapGuideRenderer
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateChangeListener
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.opengl.programs.ColorMatrixProgram
import ly.img.android.pesdk.backend.opengl.programs.IntParamProgram
import ly.img.android.pesdk.backend.operator.rox.models.Request2
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.renderer.TextDesignRenderer
import ly.img.android.pesdk.ui.layer.ArrowLayer
import ly.img.android.pesdk.ui.layer.EdgeUIElement
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchEventChunk
import ly.img.android.pesdk.utils.TransformedVector
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.hypot
import kotlin.math.sqrt

/**
 * Acts as a sprite layer and also as a settings listener. It is registered in onAttachedToUI and
 * removed in onDetachedFromUI, so onStateChanged only fires while the layer is attached to the UI.
 */
@SuppressLint("ViewConstructor")
class TextDesignSpriteLayer(stateHandler: StateHandler, settings: TextDesignLayerSettings) :
    AbstractSpriteLayer(stateHandler, settings), StateChangeListener {

    /**
     * Holds the same object as the inherited settings, typed as TextDesignLayerSettings so its
     * text-specific accessors can be used.
     */
    val textSettings = settings

    /**
     * Adding the identity hash gives each layer instance its own thread name for its renderTask.
     */
    val threadName = "StickerRenderer" + System.identityHashCode(this)

    val paint = Paint()

    /**
     * Set in onBoundsChanged. Its width and height are the scale passed to every
     * TransformedVector, and a zero size makes scheduleRenderFromBounds do nothing.
     */
    val bounds = Rect()

    /**
     * These vectors are reused across touch events in onUpdate. Start is the snapshot taken when a
     * gesture begins, target is the placement being computed, and current holds the arrow-handle
     * geometry.
     */
    val transformStart = TransformedVector()
    val transformTarget = TransformedVector()
    val transformCurrent = TransformedVector()

    val renderTask = TextRenderTask()
    /**
     * Draws the snap guides in draw and snaps position and rotation in onUpdate; its rotation
     * snapping uses the rotationSteps from the companion object.
     */
    private val outlineRenderer = SnapGuideRenderer(
        10f,
        0.05f,
        0.05f,
        0.05f,
        0.05f,
        true,
        true,
        rotationSteps,
        stateHandler
    )
    /**
     * Shows the arrow handles in edit mode; updateUIElements places and sizes it each frame before
     * it is drawn.
     */
    val uiLayer = ArrowLayer()
    /**
     * The pixel size of the last rendered texture, written by the render task. The bounds methods
     * use it as the aspect that is fitted into the sprite's square.
     */
    var renderWidth = 0
    var renderHeight = 0
    /**
     * Recomputed in onBoundsChanged as twice the long side divided by the short side, using
     * integer division: 1000x500 gives 4, and 1080x1920 gives 3840/1080 = 3. The value 2 applies
     * until bounds arrive.
     */
    var aspectRatio = 2f
    val textRenderer = TextDesignRenderer(stateHandler)

    /** The canvas transformation of the editor view (the show state's, kept by the GL layer). */
    val imageTransformation: Transformation2 get() = stateChunk
    val editorShowState: EditorShowState get() = showState

    /**
     * Used for the global horizontal flip when the layer is first placed, and for the crop rect in
     * render.
     */
    val transformSettings = stateHandler.getStateModel(TransformSettings::class.java)

    /**
     * Marks that the text content changed. renderToTexture rebuilds the layout only when this is
     * true or no layout exists, and then clears it.
     */
    @Volatile
    var textDirty = false

    /**
     * True from the moment scheduleRender starts a render until the task's finally block. While it
     * is set, every new schedule request is ignored.
     */
    @Volatile
    var rendering = false

    /**
     * Set by the render task once the texture size is set. Cleared by onDetach or when
     * updateTexture fails. The loaded property reports it.
     */
    @Volatile
    var textureReady = false
    lateinit var glClearScissor: GlClearScissor
    lateinit var glLayerRect: GlLayerRect
    lateinit var glInvertCutRect: GlLayerRect
    lateinit var glTexture: CanvasTexture
    lateinit var glProgramSticker: ColorMatrixProgram
    lateinit var glProgramInvertCut: IntParamProgram

    /**
     * The pixel area of the last started render. The value -1 forces the next scheduleRender to
     * start a render whatever the size change.
     */
    var lastRenderSize: Long = -1L
    /**
     * Copied from the clamped canvas size just before the task starts; renderToTexture reads it to
     * size the texture.
     */
    var pendingRenderSize: Long = -1L

    /**
     * With scale at 1 the pending area is used as is, and a cap of Long.MAX_VALUE means the
     * maxRenderSize clamp in scheduleRender never lowers a value.
     */
    val scale = 1f
    val maxRenderSize = Long.MAX_VALUE

    override val loaded: Boolean get() = textureReady

    init {
        isVisible = true
    }

    override fun isTouchable() = false

    /**
     * Takes a pixel area for the sprite, clamps it, and starts a render only if it differs enough
     * from the last one. For a w x h texture the threshold (w+2)(h+2) - wh equals 2w+2h+4.
     * renderToTexture keeps both sides at most 2048, so this stays below 16*1024 and the threshold
     * is 16384 pixels in practice. Example: with a last area of 100000, a request of 110000 is
     * skipped and one of 120000 renders.
     */
    fun scheduleRender(roughCanvasSize: Long, immediate: Boolean) {
        var canvasSize = roughCanvasSize

        // For example, an area of 5000 is raised to 16384.
        if (canvasSize < 16 * 1024) {
            // this is very small, so we don't need to render it big
            canvasSize = 16 * 1024L
        }

        val screenSize = (screenHeight * screenWidth).toLong()
        if (canvasSize > screenSize) {
            // not bigger than the screen
            canvasSize = screenSize
        }

        if (canvasSize > maxRenderSize) {
            // any bigger makes no sense
            canvasSize = maxRenderSize
        }

        // This needs glTexture, so requests made before onInit has run are dropped.
        if (!rendering && this::glTexture.isInitialized) {
            // render again only if the size changed by more than a one pixel border of the current texture
            val increment = max(
                (glTexture.width + 2) * (glTexture.height + 2) - glTexture.width * glTexture.height,
                16 * 1024
            )
            val diff = canvasSize - lastRenderSize
            if (lastRenderSize < 0 || abs(diff) >= increment) {
                // The flags and sizes are set before the task starts so that the task reads the
                // new pendingRenderSize. lastRenderSize is updated even if the render later fails.
                rendering = true
                pendingRenderSize = canvasSize
                lastRenderSize = canvasSize
                // In immediate mode the task runs synchronously on the calling thread; otherwise
                // it is started through invoke().
                if (immediate) {
                    renderTask.run()
                    return
                }
                renderTask.invoke()
            }
        }
    }

    /**
     * Returns true whenever a size check happened, which needs bounds and no render in progress,
     * even if scheduleRender then found the change too small to render.
     */
    fun scheduleRenderFromBounds(immediate: Boolean): Boolean {
        if (!rendering && bounds.width() > 0 && bounds.height() > 0) {
            val spriteBounds = getSpriteBounds(imageTransformation)
            scheduleRender((spriteBounds.width() * spriteBounds.height()).roundToLong(), immediate)
            spriteBounds.recycle()
            return true
        }
        return false
    }

    /**
     * Builds a rect centred on the origin with the rendered texture's aspect, fitted to
     * sourceWidth, then grows it by padding times sourceWidth. For example, a padding of 0.1 with
     * sourceWidth 300 expands it by 30. The caller must recycle the result.
     */
    fun getSpriteBounds(transformation: Transformation2): MultiRect {
        val state = obtainSpriteVector(transformation)
        val r = MultiRect.obtainFitted(
            renderWidth.toDouble(), renderHeight.toDouble(),
            state.sourceWidth.toDouble(), state.sourceWidth.toDouble()
        )
        r.offset(-r.centerX(), -r.centerY())
        r.expand((textSettings.padding * state.sourceWidth).toFloat())
        state.recycle()
        return r
    }

    /**
     * The same as getSpriteBounds but without padding. Hit testing, handle sizing and the GL quad
     * all use it; the caller must recycle it.
     */
    fun getUnscaledSpriteBounds(transformation: Transformation2): MultiRect {
        val state = obtainSpriteVector(transformation)
        val r = MultiRect.obtainFitted(
            renderWidth.toDouble(), renderHeight.toDouble(),
            state.sourceWidth.toDouble(), state.sourceWidth.toDouble()
        )
        r.offset(-r.centerX(), -r.centerY())
        state.recycle()
        return r
    }

    /**
     * Built from a vector with no transformation, so it maps origin-centred sprite coordinates
     * into source space. Because these are post operations, the sprite is first moved to its
     * position, then mirrored about it if flipped, then rotated about it.
     */
    fun getTransformMatrix(): Transformation2 {
        val state = obtainSpriteVector(null)
        return Transformation2.obtain().apply {
            postTranslate(state.sourcePositionX, state.sourcePositionY)
            if (textSettings.isHorizontalFlipped()) {
                postScale(-1f, 1f, state.sourcePositionX, state.sourcePositionY)
            }
            postRotate(state.sourceRotation, state.sourcePositionX, state.sourcePositionY)
        }.also { state.recycle() }
    }

    /**
     * Gives the sprite's bounds in screen space using the destination radius. With rotate false
     * the box ignores rotation. draw and onUpdate pass both variants to the snap guide renderer.
     */
    fun getTransformedBounds(rotate: Boolean): MultiRect {
        val transformState = obtainSpriteVector(imageTransformation)
        val r = MultiRect.obtainFitted(
            renderWidth.toDouble(), renderHeight.toDouble(),
            transformState.destinationRadius.toDouble(), transformState.destinationRadius.toDouble()
        )
        r.offset(-r.centerX(), -r.centerY())
        val transform = Transformation2.obtain().apply {
            postTranslate(
                transformState.destinationPositionX,
                transformState.destinationPositionY
            )
            if (textSettings.isHorizontalFlipped()) {
                postScale(
                    -1f, 1f, transformState.destinationPositionX, transformState
                        .destinationPositionY
                )
            }
            if (rotate) {
                postRotate(
                    transformState.destinationRotation,
                    transformState.destinationPositionX, transformState.destinationPositionY
                )
            }
        }
        transform.mapRect(r)
        transform.recycle()
        transformState.recycle()
        return r
    }

    /**
     * Returns a pooled vector that the caller must recycle. Passing null sets no screen mapping,
     * as getTransformMatrix does. The size is clamped to MIN_SIZE..MAX_SIZE so out-of-range stored
     * sizes never reach the geometry.
     */
    fun obtainSpriteVector(transformation: Transformation2?): TransformedVector {
        val vector = TransformedVector.obtain()
        vector.setTransformationScaled(
            transformation,
            bounds.width(), bounds.height()
        )

        val left = textSettings.positionX()
        val top = textSettings.positionY()
        vector.setSourcePositionScaled(
            left, top,
            textSettings.size().coerceIn(
                TextDesignLayerSettings.MIN_SIZE,
                TextDesignLayerSettings.MAX_SIZE
            ),
            textSettings.rotation()
        )
        return vector
    }

    /**
     * Repeats the obtainSpriteVector setup inline, then places the arrow layer at the sprite's
     * source position and rotation in the editor's transformation. It sizes the handles from the
     * unpadded bounds.
     */
    fun updateUIElements() {
        val vector = TransformedVector.obtain()

        vector.setTransformationScaled(imageTransformation, bounds.width(), bounds.height())
        vector.setSourcePositionScaled(
            textSettings.positionX(),
            textSettings.positionY(),
            textSettings.size()
                .coerceIn(
                    TextDesignLayerSettings.MIN_SIZE,
                    TextDesignLayerSettings.MAX_SIZE
                ),
            textSettings.rotation()
        )

        uiLayer.apply {
            setMatrix(this@TextDesignSpriteLayer.imageTransformation)

            x = vector.sourcePositionX
            y = vector.sourcePositionY
            rotation = vector.sourceRotation
        }

        // Handles are shown and hit-testable only while the layer is inverted.
        val showState = textSettings.isInverted()
        setUIElementsSelectionStateTo(showState)

        // For example, a padding of 0.2 with aspectRatio 4 gives a size ratio of 0.05.
        uiLayer.sizeRatio = textSettings.padding.toFloat() / aspectRatio

        if (textSettings.isInverted()) {
            uiLayer.setColor(textSettings.color)
        } else {
            uiLayer.resetColor()
        }

        val spriteBounds = getUnscaledSpriteBounds(imageTransformation)
        uiLayer.apply {
            thumbWidth = spriteBounds.width()
            thumbHeight = spriteBounds.height()
            baseWidth = thumbWidth
            minSize = thumbHeight
            layout(width, height)
        }

        spriteBounds.recycle()
        vector.recycle()
    }

    /**
     * Returning early when the state already matches avoids going through all thumbs on every
     * frame.
     */
    private fun setUIElementsSelectionStateTo(showState: Boolean) {
        if (uiLayer.enabled == showState) {
            return
        }

        for (s in uiLayer.thumbs) {
            s.visible = showState
            s.hitEnabled = showState
        }
        uiLayer.enabled = showState
    }

    /**
     * Placement and mode events only refresh the layer. Content events mark the text dirty and
     * reset lastRenderSize, so the size threshold cannot skip the render, and then render on this
     * thread. For content events updateLayer comes from the task's finally block; STATE_REVERTED
     * also calls it directly.
     */
    override fun onStateChanged(event: String) {
        when (event) {
            "TextDesignLayerSettings.EDIT_MODE" -> {
                updateLayer()
                return
            }
            "TextDesignLayerSettings.STATE_REVERTED" -> {
                textDirty = true
                lastRenderSize = -1L
                scheduleRenderFromBounds(true)
                updateLayer()
                return
            }
            "TextDesignLayerSettings.SpriteLayer.POSITION",
            "TextDesignLayerSettings.SpriteLayer.COLOR_FILTER",
            "TextDesignLayerSettings.PADDING",
            "TextDesignLayerSettings.SpriteLayer.PLACEMENT_INVALID" -> {
                updateLayer()
                return
            }
            "TextDesignLayerSettings.COLOR", "TextDesignLayerSettings.CONFIG",
            "TextDesignLayerSettings.INVERT", "TextDesignLayerSettings.SEED",
            "TextDesignLayerSettings.TEXT" -> {
                textDirty = true
                lastRenderSize = -1L
                scheduleRenderFromBounds(true)
                return
            }
        }
    }

    /**
     * The Canvas overlay is only drawn in edit mode; the text itself is drawn by render.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        if (textSettings.isInEditMode()) {

            // Collects the pooled rects and the vector so they can all be recycled after the
            // guides are drawn.
            val edgeBounds = RecycleHolder()

            val transformationBounds = getTransformedBounds(false)
            edgeBounds += transformationBounds

            val transformState = obtainSpriteVector(imageTransformation)
            edgeBounds += transformState

            val rotationBounds = getTransformedBounds(true)
            edgeBounds += rotationBounds

            val imageBounds = MultiRect.obtain().also { edgeBounds += it }
            editorShowState.writeCropRect(imageBounds, imageTransformation)

            outlineRenderer.drawSnapGuides(
                canvas, transformState, transformationBounds,
                rotationBounds, imageBounds
            )

            edgeBounds.recycleAll()

            // The handles are re-laid out right before drawing so they follow the current
            // placement and zoom.
            updateUIElements()
            uiLayer.draw(canvas)
        }
    }

    override fun onStart() {
        super.onStart()
        updateLayer()
    }

    /**
     * Maps the touch point back into the sprite's origin-centred space through the inverse of
     * getTransformMatrix, and tests it against the unpadded bounds enlarged by a margin. This
     * makes the hit area rotate and flip with the layer.
     */
    override fun handleEvent(event: TouchEventChunk): Boolean {
        val bounds = getUnscaledSpriteBounds(imageTransformation)
        // The margin is 10 times uiDensity.
        bounds.expand(uiDensity * 10)

        val corners = event.mapTouchPosition()
        val transMatrix = getTransformMatrix()
        val inverse = transMatrix.copyInverted()

        inverse.mapPoints(corners)
        inverse.recycle()

        // Only the first mapped point (indices 0 and 1) is tested.
        val rectContains = bounds.contains(corners[0], corners[1])
        bounds.recycle()

        return rectContains
    }

    override fun onStop() {
        super.onStop()
        updateLayer()
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        textSettings.addCallback(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        textSettings.removeCallback(this)
    }

    /**
     * Saved fixed center X
     */
    var savedX = 0f

    /**
     * Saved fixed center Y
     */
    var savedY = 0f

    /**
     * Defines if the user interacts with an edge of the layer
     */
    var edgeDragged = false

    /**
     * Defines if the user interacts with a thumb of the layer
     */
    var thumbDragged = false

    /**
     * Acts only while the layer is active or in edit mode. The isMultiTouch branch takes the start
     * snapshot and decides what is being dragged. An action-up only clears snapping. Any other
     * event applies the gesture to that snapshot and writes the result to the settings.
     */
    override fun onUpdate(event: TouchEventChunk) {
        val transformCurrent = transformCurrent
        val transformStart = transformStart
        val pool = RecycleHolder()
        if (settings.isActive() || settings.isInEditMode()) {
            updateUIElements()

            // All three vectors reread imageTransformation on each event, so the screen mapping
            // follows the current zoom and pan.
            transformStart.setTransformationScaled(
                imageTransformation,
                bounds.width(), bounds.height()
            )
            transformTarget.setTransformationScaled(
                imageTransformation,
                bounds.width(), bounds.height()
            )
            transformCurrent.setTransformationScaled(
                imageTransformation,
                bounds.width(), bounds.height()
            )

            // The rotated layer bounds and the crop rect in screen space are the snap targets; the
            // crop rect also clamps the centre below.
            val layerBounds = getTransformedBounds(true).also {
                pool += it
            }

            val imageBounds = MultiRect.obtain().also { pool += it }
            editorShowState.writeCropRect(imageBounds, imageTransformation)

            if (event.isMultiTouch) {
                val left = textSettings.positionX()
                val top = textSettings.positionY()
                textSettings.size()
                    .coerceIn(
                        TextDesignLayerSettings.MIN_SIZE,
                        TextDesignLayerSettings.MAX_SIZE
                    )
                    .also {
                        transformStart.setSourcePositionScaled(
                            left, top,
                            it,
                            textSettings.rotation()
                        )
                    }
                // The element under the pointer decides the gesture: an arrow handle resizes, an
                // edge pins the centre, and anything else moves, scales and rotates.
                val position = event.parentEvent.mapTouchPosition()
                val element = uiLayer.findElementAt(position)
                // The handle's screen position is stored in transformCurrent. Its radius becomes
                // the start radius plus a width taken from the normalized radius times size times
                // padding over aspectRatio, so a later drag can measure from the handle.
                if (element != null && element.elementId == ArrowLayer.ARROW_TYPE_ID) {
                    thumbDragged = true
                    edgeDragged = true

                    val helperArrow = TransformedVector.obtain()
                    helperArrow.setTransformationScaled(uiLayer.getScreenMatrix(), 1, 1)
                    helperArrow.setSourceRect(
                        element.x,
                        element.y
                    )
                    transformCurrent.setDestinationRadiusAndRotation(
                        helperArrow.destinationPositionX,
                        helperArrow.destinationPositionY, Float.NaN, Float.NaN, 0f
                    )
                    helperArrow.recycle()
                    transformCurrent.setDestinationWidth(
                        (transformCurrent.getNormalizedSourceRadius() *
                                (textSettings.size() * textSettings.padding / aspectRatio)).toFloat()
                    )
                    val width = transformCurrent.destinationRadius
                    transformCurrent.setDestinationRadius(transformStart.destinationRadius + width)
                } else {
                    thumbDragged = false
                    edgeDragged = element is EdgeUIElement
                }

                // Pinning the parent event's mapped point to the layer centre makes gestures pivot
                // around it; the move branch repeats this on each event.
                if (edgeDragged) {
                    savedX = transformStart.destinationPositionX
                    savedY = transformStart.destinationPositionY
                    event.parentEvent.setMappedPoint(savedX, savedY)
                }
                val diff = event.parentEvent.obtainDiff().also {
                    pool += it
                }
                // Stores snapped preview values for the start position and rotation, after which
                // the snap state is cleared for the new gesture.
                transformStart.setDestinationRadiusAndRotation(
                    outlineRenderer.previewSnapX(
                        transformStart.destinationPositionX,
                        imageBounds,
                        layerBounds
                    ),
                    outlineRenderer.previewSnapY(
                        transformStart.destinationPositionY,
                        imageBounds,
                        layerBounds
                    ),
                    Float.NaN, Float.NaN, outlineRenderer.previewSnapRotation(transformStart.destinationRotation, diff.distance)
                )
                // Forcefully reset the current line bounds and clear our current snapping state.
                outlineRenderer.resetSnapState()
            } else if (event.isActionUp) {
                // Forcefully reset the current line bounds and clear our current snapping state.
                outlineRenderer.resetSnapState()
            } else {
                if (edgeDragged) {
                    event.parentEvent.setMappedPoint(savedX, savedY)
                }
                // The new radius is the touch's distance from the handle plus the handle width
                // minus the start radius, floored at 0. Example: handle at (100,100), touch at
                // (130,140) gives 50; with width 20 and start radius 60 the result is 10. Only
                // lastSizeValue is written and no event is fired.
                if (thumbDragged) {
                    val position = event.parentEvent.obtainDiff()
                    val width = transformCurrent.destinationRadius
                    transformTarget.setDestinationRadius(
                        max(
                            hypot(
                                position.currentX - transformCurrent.destinationPositionX,
                                position.currentY - transformCurrent.destinationPositionY
                            ) + width - transformStart.destinationRadius, 0f
                        )
                    )

                    textSettings.lastSizeValue =
                        transformTarget.getNormalizedSourceRadius() * aspectRatio / textSettings.size()
                    // This diff is recycled directly because it is not in the pool.
                    position.recycle()
                } else {
                    // Each event restarts from the start snapshot, so the diff is applied as the
                    // change since that snapshot, not since the previous event.
                    transformTarget.setSourceRect(
                        transformStart.destinationPositionX,
                        transformStart.destinationPositionY,
                        transformStart.destinationRadius,
                        transformStart.destinationRotation
                    )

                    // Apply current touch event to the layer
                    val diff = event.parentEvent.obtainDiff().also {
                        pool += it
                    }
                    transformTarget.translateDestinationPosition(diff.xDiff, diff.yDiff)
                    transformTarget.setDestinationRadius(transformTarget.destinationRadius * diff.scale)
                    // The third argument to snapRotation is true when more than one pointer is
                    // down or an edge is dragged.
                    transformTarget.setDestinationRotation(
                        outlineRenderer.snapRotation(
                            transformTarget.destinationRotation + diff.angleDiff,
                            diff.distance,
                            event.event.pointerCount > 1 || edgeDragged
                        )
                    )
                    // Snapping runs first and clamping second, so the clamp wins: the centre can
                    // never leave the crop rect even if a snap line lies outside it.
                    transformTarget.setDestinationPosition(
                        outlineRenderer.snapX(
                            transformTarget.destinationPositionX,
                            imageBounds,
                            layerBounds
                        ),
                        outlineRenderer.snapY(
                            transformTarget.destinationPositionY,
                            imageBounds,
                            layerBounds
                        )
                    )
                    transformTarget.setDestinationPosition(
                        MathUtils.clamp(
                            transformTarget.destinationPositionX,
                            imageBounds.left,
                            imageBounds.right
                        ),
                        MathUtils.clamp(
                            transformTarget.destinationPositionY,
                            imageBounds.top,
                            imageBounds.bottom
                        )
                    )

                    // The screen placement is converted back into normalized source values. The
                    // events fired afterwards lead onStateChanged to call updateLayer.
                    val posX = transformTarget.getNormalizedSourcePositionX()
                    val posY = transformTarget.getNormalizedSourcePositionY()
                    val rotate = transformTarget.sourceRotation
                    val size = transformTarget.getNormalizedSourceRadius()

                    textSettings.hasInitialPosition = true

                    textSettings.normalizedXValue = posX
                    textSettings.normalizedYValue = posY
                    textSettings.sizeValue = size
                    textSettings.rotationValue = rotate

                    textSettings.fireEvent("TextDesignLayerSettings.SpriteLayer.POSITION", false)
                    textSettings.fireEvent("TextDesignLayerSettings.SpriteLayer.PLACEMENT_INVALID", false)
                }
            }
        }

        // The pool is recycled and the layer refreshed on every event, including those ignored
        // when inactive.
        pool.recycleAll()
        updateLayer()
    }

    /**
     * Read once at construction; the screen size is copied from it on each bounds change and caps
     * render sizes in scheduleRender.
     */
    val displayMetrics = SdkUtils.getAppResources().displayMetrics
    var screenWidth = 0
    var screenHeight = 0

    override fun onBoundsChanged(rect: Rect) {
        bounds.set(rect)

        // Example: 1000x400 gives 2000/400 = 5.
        aspectRatio = (max(bounds.width(), bounds.height()) * 2 / min(bounds.width(), bounds.height())).toFloat()

        paint.apply {
            alpha = 0xff
            isFilterBitmap = true
            isAntiAlias = true
        }

        displayMetrics.apply {
            screenWidth = widthPixels
            screenHeight = heightPixels
        }

        with(textSettings) {
            // A layer with no position yet is centred on the crop rect, with a radius of 0.75 of
            // the crop's shorter side and no rotation. For example, a 1000x600 crop gives 450. It
            // then takes on the global horizontal flip.
            if (!isPositioned()) {
                val edgeBounds = RecycleHolder()
                val transformState = obtainSpriteVector(imageTransformation)
                edgeBounds += transformState
                val stageRect = editorShowState.getTransformedCropRect()
                edgeBounds += stageRect
                transformState.setSourceRect(
                    stageRect.centerX(), stageRect.centerY(),
                    (min(stageRect.width(), stageRect.height()) * 0.75f), 0f
                )

                val newX = transformState.getNormalizedSourcePositionX()
                val newY = transformState.getNormalizedSourcePositionY()
                val newRotation = transformState.sourceRotation
                val newSize = transformState.getNormalizedSourceRadius()

                hasInitialPosition = true
                normalizedXValue = newX
                normalizedYValue = newY
                sizeValue = newSize
                rotationValue = newRotation

                fireEvent("TextDesignLayerSettings.SpriteLayer.POSITION", false)
                fireEvent("TextDesignLayerSettings.SpriteLayer.PLACEMENT_INVALID", false)

                // Flips only when the two states differ, so the layer ends up matching the
                // transform settings' flip.
                if (transformSettings.isHorizontalFlipped != isHorizontalFlipped()) {
                    flipHorizontal()
                }
                edgeBounds.recycleAll()
            }
        }

        updateLayer()
    }

    /**
     * Creates the GL objects, then forces a full rebuild by marking the text dirty and resetting
     * lastRenderSize. It renders synchronously and returns whether a size check happened.
     */
    fun onInit(): Boolean {
        glLayerRect = GlLayerRect()
        glInvertCutRect = GlLayerRect()
        glTexture = CanvasTexture()
        glTexture.setParameters(
            GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE,
            GLES20.GL_CLAMP_TO_EDGE
        )
        glProgramSticker = ColorMatrixProgram()
        glProgramInvertCut = IntParamProgram(1)
        glClearScissor = GlClearScissor()

        textDirty = true
        lastRenderSize = -1
        return scheduleRenderFromBounds(true)
    }

    override fun applyShowState(showState: EditorShowState) {
        super.applyShowState(showState)
    }

    /**
     * Draws nothing until the texture is ready; in preview mode it only asks for a background
     * render. Once ready, it draws the inverted colour fill first and the text texture over it.
     */
    override fun render(requested: Request2) {
        if (!this::glTexture.isInitialized) onInit()
        val pool = RecycleHolder()
        if (!textureReady) {
            if (requested.previewMode) {
                scheduleRenderFromBounds(false)
            }
        } else {
            // The sprite-to-source matrix followed by the request's crop transformation, so the
            // quad lands in request coordinates.
            val transform = getTransformMatrix().apply {
                postConcat(requested.cropRect)
            }

            val imageViewport = requested.region

            // The crop area in request coordinates: it is the scissor for the inverted fill and
            // gives the range uniforms for the sticker shader.
            val scrapViewportBounds = transformSettings.computeCropRectWith(requested.cropRect).also {
                pool += it
            }

            // Shrunk by 1 to form the cut-out texture shape for the inverted quad.
            val cutOutRect = getUnscaledSpriteBounds(requested.cropRect).also {
                it.expand(-1f)
                pool += it
            }

            val scrapCutRegionRect = getSpriteBounds(requested.cropRect).also {
                pool += it
            }

            val scrapImageRect = getUnscaledSpriteBounds(requested.cropRect).also {
                pool += it
            }

            glLayerRect.setVertexShape(
                scrapImageRect, transform,
                requested.region
            )
            glLayerRect.setTextureShape(
                scrapImageRect, transform, scrapViewportBounds
            )

            glInvertCutRect.setVertexShape(
                scrapCutRegionRect, transform,
                requested.region
            )

            glInvertCutRect.setTextureShape(
                scrapCutRegionRect, null, cutOutRect
            )

            // The crop rect's centre and size as fractions of the region. For example, a 1000x500
            // region with a centred 800x400 crop gives 0.5, 0.5, 0.8, 0.8, and an aspect of 2.
            val left = scrapViewportBounds.centerX() / imageViewport.width()
            val bottom = scrapViewportBounds.centerY() / imageViewport.height()
            val width = scrapViewportBounds.width() / imageViewport.width()
            val height = scrapViewportBounds.height() / imageViewport.height()
            val aspect = imageViewport.width() / imageViewport.height()

            // Fills the padded sprite rect with the layer colour, scissored to the crop area,
            // before the text is drawn on top.
            if (textSettings.isInverted()) {
                glClearScissor.set(scrapViewportBounds.left.toInt(), scrapViewportBounds.top.toInt(), scrapViewportBounds.right.toInt(), scrapViewportBounds.bottom.toInt())
                glClearScissor.enable()

                val fillColor = textSettings.color
                glInvertCutRect.enable(glProgramInvertCut)

                with(glProgramInvertCut) {
                    // A handle of -1 means the uniform has not been looked up yet; it is looked up
                    // once and cached on the program.
                    if (backgroundColorHandle == -1) {
                        backgroundColorHandle = getUniform("u_background_color")
                    }
                    // Each channel is divided by 255 to give a float from 0 to 1. For example,
                    // 0x80FF0000 becomes (1, 0, 0, 0.502).
                    GLES20.glUniform4f(
                        backgroundColorHandle, Color.red(fillColor) / 255f, Color.green(
                            fillColor
                        ) / 255f, Color.blue(fillColor) / 255f, Color
                            .alpha(fillColor) / 255f
                    )
                }
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                glInvertCutRect.disable()
                glClearScissor.disable()
            }

            // Outside preview, asks for a synchronous render sized from the output's sprite area,
            // still clamped in scheduleRender, before the texture is updated.
            if (!requested.previewMode) {
                val spriteBounds = getUnscaledSpriteBounds(requested.cropRect)
                scheduleRender((spriteBounds.width() * spriteBounds.height()).roundToLong(), true)
                spriteBounds.recycle()
            }

            // If updateTexture fails, textureReady is cleared and the sprite is skipped; the next
            // preview render schedules again.
            if (!glTexture.updateTexture()) {
                textureReady = false
            } else {
                glLayerRect.enable(glProgramSticker)

                with(glProgramSticker) {
                    if (firstLocation == -1) {
                        firstLocation = getUniform("u_image")
                    }
                    glTexture.bindTexture(firstLocation, GLES20.GL_TEXTURE0)
                    setColorMatrix(textSettings.colorMatrix())

                    if (thirdLocation == -1) {
                        thirdLocation = getUniform("u_outsideLineColor")
                    }
                    GLES20.glUniform4fv(thirdLocation, 1, outsideLineColor, 0)

                    if (fifthLocation == -1) {
                        fifthLocation = getUniform("u_outsideLineAspect")
                    }
                    GLES20.glUniform1f(fifthLocation, aspect)

                    if (sixthLocation == -1) {
                        sixthLocation = getUniform("u_outsideRangeRect")
                    }
                    GLES20.glUniform4f(sixthLocation, left, bottom, width, height)
                }

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                glLayerRect.disable()
            }
        }

        pool.recycleAll()
        // Each preview frame checks whether the on-screen size has changed enough to render again.
        if (requested.previewMode) {
            scheduleRenderFromBounds(false)
        }
    }

    /**
     * Resets the flags so the next render after reattaching starts a fresh render from size -1.
     */
    override fun onDetach() {
        textureReady = false
        rendering = false
        lastRenderSize = -1
        updateLayer()
    }

    /**
     * Renders the text layout into glTexture. run is synchronized and also holds lock. Exceptions
     * are printed and swallowed, and the finally block always clears rendering and refreshes the
     * layer, so a failed run never blocks later renders.
     */
    inner class TextRenderTask : ThreadUtils.WorkerThreadTask(threadName) {
        lateinit var text: String
        lateinit var textDesign: TextDesign
        val lock = ReentrantLock()

        @Synchronized
        override fun run() {
            lock.lock()
            try {
                try {
                    // The text and design are captured at the start of the run so the whole render
                    // uses one consistent state.
                    this.text = textSettings.text
                    this.textDesign = textSettings.textDesign()
                    renderToTexture()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } finally {
                rendering = false
                updateLayer()
            }

            lock.unlock()
        }

        fun renderToTexture() {
            // The target area in pixels for the texture.
            val renderSize = round(pendingRenderSize * scale).toDouble()
            // Before the layout is rebuilt, the renderer and every seedable in the design's random
            // pool get the settings' seed.
            if (textDirty || textRenderer.textLayout == null) {
                val seed = textSettings.seed
                textRenderer.seed = seed
                textDesign.stateHandler = textRenderer.stateHandler
                for (seedable in textDesign.randomPool) {
                    seedable.setSeed(seed)
                }
                textRenderer.textLayout = textDesign.createLayout(text)
                textDirty = false
            }

            // Splits the area by the layout's width-to-height aspect. Area 200000 with aspect 2
            // gives a width of 632 and a height of 316.
            val aspect = textRenderer.calculateAspect()
            var width = max(sqrt(renderSize * aspect).roundToInt(), 1)
            var height = (width / aspect).roundToInt()

            // the texture is limited to 2048 pixels in each direction
            if (width > 2048) {
                width = 2048
                height = (2048 / aspect).roundToInt()
            }
            if (height > 2048) {
                height = 2048
                width = (2048 * aspect).roundToInt()
            }

            if (width >= 1 && height >= 1) {
                val texture = glTexture

                texture.setBufferSize(width, height)
                val page = texture.lockCanvas()

                if (page != null) {
                    try {
                        // The previous contents are cleared so old glyphs don't remain in the
                        // reused buffer.
                        page.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

                        // Written here and read by the bounds methods, so bounds reflect this
                        // render's aspect.
                        renderWidth = width
                        renderHeight = height

                        val startTextHeight = textRenderer.calculateAspect()
                        textSettings.apply {
                            // lastAspect below zero marks a layer whose aspect has never been
                            // stored. Only then, and only for layouts taller than wide, is the
                            // stored size divided by the aspect. This is done once so later
                            // re-renders don't keep growing it.
                            if (lastAspect < 0 && startTextHeight < 1f) {
                                sizeValue = size().coerceIn(
                                    TextDesignLayerSettings.MIN_SIZE,
                                    TextDesignLayerSettings.MAX_SIZE
                                ) / startTextHeight
                                fireEvent("TextDesignLayerSettings.SpriteLayer.POSITION", false)
                                fireEvent("TextDesignLayerSettings.SpriteLayer.PLACEMENT_INVALID", false)
                            }
                            lastAspect = startTextHeight.toDouble()
                        }

                        updateLayer()

                        // The renderer draws at the texture width with the layer colour; the
                        // inverted flag is passed through to it.
                        textRenderer.draw(page, width, textSettings.color, textSettings.isInverted())
                    } finally {
                        texture.unlockCanvas()
                    }
                }

                textureReady = true
            }
        }
    }

    companion object {
        /**
         * An opaque grey with every channel at 24/255, about 0.094, sent to the u_outsideLineColor
         * uniform.
         */
        @JvmField
        val outsideLineColor =
            floatArrayOf(24f / 255f, 24f / 255f, 24f / 255f, 1f)
        /**
         * Rotation snap targets every 45 degrees from 0 to 360, used by outlineRenderer.
         */
        val rotationSteps = floatArrayOf(
            0.0f, 45.0f, 90.0f, 135.0f, 180.0f, 225.0f, 270.0f,
            315.0f, 360.0f
        )
    }
}
