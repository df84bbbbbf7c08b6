/*
 * Draws a text sticker. It lays the text out with a TextRenderer, keeps the settings' normalized
 * position, width, text size and rotation in step with touch gestures, and draws snap guides and
 * edge handles in edit mode. The text is painted into a GL canvas texture, which a color-matrix
 * program then draws. onBoundsChanged must run first: it places the sticker and sets isReady, and
 * updateText does nothing until then. After that, updateText feeds updateRenderTexture, which
 * starts a worker TextureRenderTask. That task paints under renderLock, clears isRendering and
 * posts PendingUpdateTask, which replays any update deferred through pendingUpdate.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface
import android.opengl.GLES20

import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.CanvasTexture as GlCanvasTexture
import ly.img.android.pesdk.backend.layer.base.GlLayerBase
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclableNode
import ly.img.android.pesdk.backend.model.chunk.Transformation2 as Transformation
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.SnapGuideRenderer
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateChangeListener
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.opengl.programs.ColorMatrixMaskProgram as GlProgramStickerDraw
import ly.img.android.pesdk.backend.operator.rox.models.Request2 as Request
import ly.img.android.pesdk.backend.text.TextRenderer
import ly.img.android.pesdk.ui.layer.DoubleLineLayer
import ly.img.android.pesdk.ui.layer.EdgeUIElement
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchEventChunk
import ly.img.android.pesdk.utils.TransformedVector

/**
 * Can render a [TextLayerSettings]
 */
@SuppressLint("ViewConstructor")
class TextGlLayer(stateHandler: StateHandler, override val settings: TextLayerSettings) : AbstractSpriteLayer(stateHandler, settings), StateChangeListener {
  /**
   * Read only in onBoundsChanged, where the sticker's mirror state is matched to the image's
   * horizontal flip.
   */
  protected val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
  /**
   * Follows isReady, so the layer reports loaded only after onBoundsChanged has finished.
   */
  override val loaded: Boolean get() = isReady

  /**
   * Scratch vector that holds the layout transform during updateBoundingBox and gesture handling;
   * the new size and position are written back from it into the settings.
   */
  private val textLayout = TransformedVector()
  private val eventTransform = TransformedVector()
  private val eventStartTransform = TransformedVector()
  /**
   * Destination position captured when a gesture starts on an edge element; each later move
   * re-applies it as the mapped point, so the anchor stays fixed.
   */
  private var lastX: Float = 0f
  private var lastY: Float = 0f
  /**
   * Set when the double-line handle is hit, which sends later moves to the width-resize branch
   * instead of move/scale/rotate.
   */
  private var isSpriteTouched = false
  private var isEdgeTouched = false
  /**
   * Set in onBoundsChanged so that the next imageSize read rebuilds the cached size.
   */
  private var imageSizeDirty = true

  /**
   * create clears imageSizeDirty and reads the current image size from the load state. The first
   * lambda tests that flag and whether the held size is empty.
   */
  private val imageSizeRef = SingletonReference<ImageSize>(
      { imageSizeDirty || it.isEmpty },
      create = {
        imageSizeDirty = false
        loadState.value.imageSize
      }
  )

  /**
   * False until the end of onBoundsChanged; until then updateText returns at once and isRenderable
   * reports false.
   */
  private var isReady = false
  /**
   * Set true by the worker after it paints the texture. render() in preview mode draws only while
   * it is true, and it is cleared when the texture upload fails.
   */
  private var needsRedraw = false
  /**
   * renderSize is the texture size the worker should paint. lastRenderSize is the size last
   * requested, and a zero in either slot forces the next re-render.
   */
  private val renderSize = intArrayOf(0, 0)
  private val lastRenderSize = intArrayOf(0, 0)
  /**
   * Written from the UI path and read from the task thread, hence volatile. It marks an updateText
   * call that was skipped because a render was in flight.
   */
  @Volatile
  private var pendingUpdate = false
  /**
   * Set by updateText when it takes the render slot. It is cleared by every early exit of
   * updateRenderTexture and by the worker's finally block, so a skipped render never blocks later
   * updates.
   */
  @Volatile
  private var isRendering = false

  private val textRenderer = TextRenderer()
  /**
   * Reused by drawText; its color is reset from the config on each call.
   */
  private val backgroundPaint = Paint()

  private val edgeHandler = DoubleLineLayer()
  /**
   * Draws the snap guides in edit mode and snaps position and rotation during gestures. It
   * receives the companion constants below.
   */
  private val outlineRenderer = SnapGuideRenderer(
          MAX_FONT_SIZE,
          MIN_SCALE_RATIO,
          MIN_SIZE_FRACTION,
          MIN_OUTLINE_RATIO,
          MIN_STROKE_RATIO,
          CAN_ROTATE,
          CAN_SCALE,
          ROTATION_STEPS,
          stateHandler
  )

  /**
   * Created through SetupInit with linear filtering and clamp-to-edge wrapping, so scaled text is
   * smoothed and edge pixels do not repeat across the quad.
   */
  private val glTexture by SetupInit {
    GlCanvasTexture(0).apply {
      setParameters(GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE)
    }
  }

  private val glLayerRect by SetupInit(::GlLayerRect)
  private val glProgramSticker by SetupInit(::GlProgramStickerDraw)

  /**
   * Ensures only one TextureRenderTask paints into glTexture at a time.
   */
  private val renderLock = ReentrantLock()
  private val renderTask = TextureRenderTask("TextRenderer" + System.identityHashCode(this) + System.identityHashCode(null))


  /**
   * Posted after every worker render to schedule a redraw and replay a deferred update.
   */
  private val updateTask = PendingUpdateTask()
  /**
   * Posted from render() in preview mode, so the texture size is checked again after the preview
   * quad is drawn.
   */
  private val refreshTask = object : ThreadUtils.ThreadTask() {
    override fun run() {
      updateRenderTexture(false)
    }
  }

  /**
   * Posted by FontLoadTask once the font asset is cached, so the text is laid out again with the
   * loaded typeface.
   */
  private class TextUpdateTask constructor(private val layer: TextGlLayer) : ThreadUtils.ThreadTask() {
    override fun run() {
      layer.updateText(false)
    }
  }

  /**
   * Caches the external font asset off the UI path before asking for a text update.
   */
  private inner class FontLoadTask constructor(name: String) : ThreadUtils.DelayedTask(name) {
    override fun run() {
      settings.stickerConfig.font?.cacheExternalAsset()
      TextUpdateTask(this@TextGlLayer).post()
    }
  }

  /**
   * Font loading starts as soon as the layer is built.
   */
  init {
    FontLoadTask("FontLoader_" + System.identityHashCode(this) + System.identityHashCode(null)).apply {
      start()
    }

    Paint().apply {
      isFilterBitmap = true
    }
  }

  /**
   * Synchronized because both the worker task and render() call it. The canvas is shifted so the
   * text rect's top-left lands at the origin, and the background is filled before the text color
   * is set and the glyphs are drawn. restore in finally keeps the caller's matrix even if drawing
   * throws.
   */
  @Synchronized
  fun drawText(canvas: Canvas, config: TextStickerConfig, workerSafe: TextRenderer.WorkerSafeTextDrawer) {
    val paint = workerSafe.paint
    backgroundPaint.color = config.backgroundColor

    val rect = workerSafe.obtainRealRectWithBounds()

    canvas.save()
    try {
      canvas.translate(-rect.left, -rect.top)
      canvas.drawRect(rect, backgroundPaint)
      rect.recycle()
      paint.color = config.color
      workerSafe.draw(canvas)
    } finally {
      canvas.restore()
    }
  }

  val isOverlay: Boolean
    get() = false

  val imageSize: ImageSize
    get() = imageSizeRef.value

  /**
   * Refreshes the canvas transformation and marks the image size stale. It then pushes the font,
   * alignment and text into the renderer. fontMetrics is nulled so that the metrics are read again
   * from the new typeface.
   */
  override fun onBoundsChanged(rect: Rect) {
    stateChunk = showState.getCanvasTransformation()
    imageSizeDirty = true

    val config = settings.stickerConfig
    val text = config.text
    textRenderer.run {
      textPaint.run {
        typeface = config.font?.loadTypeface() ?: Typeface.DEFAULT
        textAlign = config.align
      }
      this.text = text

      fontMetrics = null
      updateTextPaint(false)
    }

    // A sticker with a stored position only has its font size derived again. A new sticker is
    // centered on the crop rect with a width of 75% and a height of 5% of the crop's shorter side
    // (crop 1000x600 gives 450 by 30).
    if (settings.hasInitialPosition) {
      updateFontSize()
    } else {
      holder {
        val layout = obtainLayoutTransform(stateChunk)
        add(layout)

        val show = showState.getCropRect()
        add(show)

        layout.setSourceRect(
                show.centerX(),
                show.centerY(),
                min(show.width(), show.height()) * 0.75f,
                min(show.width(), show.height()) * 0.05f,
                0f
        )
        // Note the order: height ratio before width ratio, both relative to minContextSize, as
        // setPosition expects them.
        settings.setPosition(
                layout.getNormalizedSourcePositionX(),
                layout.getNormalizedSourcePositionY(),
                (layout.sourceHeight / layout.minContextSize).toDouble(),
                (layout.sourceWidth / layout.minContextSize).toDouble(),
                layout.sourceRotation
        )

        // Keeps a new sticker readable when the image is mirrored, by matching its mirror flag to
        // the image's flip.
        if (transformSettings.isHorizontalFlipped != settings.horizontalMirrored) {
          settings.flipHorizontal()
        }

        updateBoundingBox()
      }
    }
    textRenderer.layoutText()
    updateText(false)
    // Set only here; from now on updateText and isRenderable go ahead.
    isReady = true
    scheduleUpdate()
  }

  /**
   * Brings the renderer in line with the settings and starts a texture render. A call made while a
   * render is running, and not forced, is only noted in pendingUpdate and replayed by
   * PendingUpdateTask.
   */
  fun updateText(forceUpdate: Boolean) {
    if (!isReady) {
      return
    }
    if (isRendering && !forceUpdate) {
      pendingUpdate = true
      return
    } else {
      isRendering = true
    }
    // Zeroing the last render size makes updateRenderTexture treat the next request as the first,
    // so the texture is always painted again.
    lastRenderSize[0] = 0
    lastRenderSize[1] = 0
    val paint = textRenderer.textPaint
    val typeface = paint.typeface
    val isEqualTypeface =
            typeface == (settings.stickerConfig.font?.loadTypeface() ?: Typeface.DEFAULT)
    val isEqualText = textRenderer.text == settings.stickerConfig.text
    paint.textAlign = settings.stickerConfig.align

    // With typeface and text unchanged, a negative stickerWidthValue means no width is stored yet,
    // so the box is derived from the font. Otherwise the font size is derived from the stored box.
    if (isEqualTypeface && isEqualText) {
      if (settings.stickerWidthValue < 0) {
        updateBoundingBox()
      } else {
        updateFontSize()
      }
    } else {
      // The typeface and text changed. updateTextPaint runs before and after the text is set, so
      // the paint matches both the old and the new content. Because RESIZE_TO_FIT is true, the
      // bounding box is rebuilt.
      paint.typeface = settings.stickerConfig.font?.loadTypeface() ?: Typeface.DEFAULT
      textRenderer.run {
        val dimensionRelative = RESIZE_TO_FIT
        fontMetrics = null
        updateTextPaint(dimensionRelative)
        text = settings.stickerConfig.text
        updateTextPaint(dimensionRelative)

        if (dimensionRelative) {
          updateBoundingBox()
        } else {
          updateFontSize()
        }
      }
    }
    textRenderer.layoutText()
    updateRenderTexture(forceUpdate)
    scheduleUpdate()
  }

  /**
   * Derives the font size from the crop width and the sticker's height in units of
   * COORDINATE_SPAN, capped at the renderer's maximum. It stores the resulting width back into the
   * settings. Example: sourceHeight 50 gives scale 0.05; crop width 800 gives font size 16000
   * before the cap, and the width is the capped font size times 0.05.
   */
  fun updateBoundingBox() {
    val layoutTransform = obtainLayoutTransform(stateChunk)
    textLayout.setTransformationScaled(stateChunk, imageSize.width, imageSize.height)
    val bounds = showState.getCropRect()

    val scaleFactor = layoutTransform.sourceHeight / COORDINATE_SPAN.toFloat()
    val fontSize = (bounds.width() / scaleFactor).roundToInt()
    textRenderer.fontSize = min(textRenderer.maxFontSize, fontSize)
    val width = textRenderer.fontSize * scaleFactor
    textLayout.setSourceRadius(width)

    bounds.recycle()

    settings.stickerWidthValue = (textLayout.sourceRadius / textLayout.minContextSize).toDouble()
    // These events reach onStateChanged, which refreshes the text and schedules a redraw while not
    // interactive.
    settings.dispatchEvent("TextLayerSettings.BOUNDING_BOX", false)
    settings.dispatchEvent("TextLayerSettings.SpriteLayer.PLACEMENT_INVALID", false)

    layoutTransform.recycle()
  }

  /**
   * Font size is the width-to-height ratio in units of COORDINATE_SPAN; for example, width 200 and
   * height 50 give 1000·200/50 = 4000.
   */
  fun updateFontSize() {
    val transform = obtainLayoutTransform(stateChunk)
    val float = (COORDINATE_SPAN * transform.sourceWidth / transform.sourceHeight).roundToInt()
    textRenderer.fontSize = float
    textRenderer.refreshLayout()
    transform.recycle()
  }

  /**
   * Moves the edge handles to the sticker's source position and rotation under the current canvas
   * matrix. It sizes them from the scaled text rect before laying them out.
   */
  fun updateEdgeUI() {
    computeTextRect(stateChunk)

    val transform = obtainLayoutTransform(stateChunk)

    val rect = MultiRect.obtain()
    edgeHandler.setMatrix(stateChunk)
    edgeHandler.x = transform.sourcePositionX
    edgeHandler.y = transform.sourcePositionY
    edgeHandler.rotation = transform.sourceRotation

    rect.recycle()

    val localRect = computeTextRect(stateChunk)
    edgeHandler.run {
      val rectWidth = localRect.width()
      val rectHeight = localRect.height()

      baseWidth = rectWidth
      size = rectHeight
      layout(width, height)
    }

    localRect.recycle()
    transform.recycle()
  }

  /**
   * Skips rendering while interactive unless forced, and always when headless. isRendering is
   * cleared first so later updates are not deferred forever.
   */
  fun updateRenderTexture(forceRender: Boolean) {
    if ((!forceRender && isInteractive) || isHeadlessRenderer) {
      isRendering = false
      return
    }

    val rect = computeTextRect(stateChunk)


    val sx = rect.width().roundToInt()
    val sy = rect.height().roundToInt()

    val difference = 128

    if (((!forceRender && isInteractive) || isHeadlessRenderer).not()) {
      // The texture size is clamped to 128..2048 px, but changes are measured from the raw size.
      // It is repainted only the first time or when either side moved by more than 128 px: a last
      // size of 300 with a new 400 is kept, while a new 450 is repainted.
      val width = MathUtils.clamp(sx, 128, 2048)
      val height = MathUtils.clamp(sy, 128, 2048)

      val firstTime = lastRenderSize[0] == 0 || lastRenderSize[1] == 0
      val scaleXChanged = difference < abs(sx - lastRenderSize[0])
      val scaleYChanged = difference < abs(sy - lastRenderSize[1])

      if (firstTime || scaleXChanged || scaleYChanged) {
        lastRenderSize[0] = width
        lastRenderSize[1] = height
        renderSize[0] = width
        renderSize[1] = height

        // A forced render paints on the calling thread; otherwise the worker is started.
        if (forceRender) {
          renderTask.run()
        } else {
          renderTask.start()
        }
      } else {
        // No repaint is needed, so the render slot is released here instead of by the worker.
        isRendering = false
      }
    }

    rect.recycle()
  }

  /**
   * Settings events are ignored during interaction. Config, revert and bounding-box changes lay
   * the text out again; position, color filter, placement and edit-mode changes only need a
   * redraw.
   */
  override fun onStateChanged(event: String) {
    if (!isInteractive) {
      when (event) {
        "TextLayerSettings.CONFIG" -> updateText(false)
        "TextLayerSettings.STATE_REVERTED" -> updateText(false)
        "TextLayerSettings.BOUNDING_BOX" -> updateText(false)
        "TextLayerSettings.SpriteLayer.POSITION",
        "TextLayerSettings.SpriteLayer.COLOR_FILTER",
        "TextLayerSettings.SpriteLayer.PLACEMENT_INVALID",
        "TextLayerSettings.EDIT_MODE" -> scheduleUpdate()
      }
    }

  }

  /**
   * Reading this property has side effects: it releases the render slot and zeroes lastRenderSize,
   * so the next updateRenderTexture repaints.
   */
  override val isRenderable: Boolean
    get() {
      if (!isReady) {
        return false
      }
      isRendering = false
      lastRenderSize[0] = 0
      lastRenderSize[1] = 0
      return true
    }

  /**
   * The snap guides and edge handles appear only while the sticker is in edit mode.
   */
  override fun draw(canvas: Canvas) {
    super.draw(canvas)

    if (settings.isInEditMode()) {
      holder {
        val rect = computeBoundingRect(false)
        add(rect)

        val backRect = computeBoundingRect(true)
        add(backRect)

        val transform = obtainLayoutTransform(stateChunk)
        add(transform)

        val bounds = MultiRect.obtain().also { showState.writeCropRect(it, stateChunk) }
        add(bounds)

        outlineRenderer.drawSnapGuides(canvas, transform, rect, backRect, bounds)
      }

      updateEdgeUI()
      edgeHandler.draw(canvas)
    }
  }

  /**
   * Returns a pooled text rect that the caller must recycle. The rect is shifted by half its right
   * and bottom edges, grown by a fifth of the line height, then scaled by sourceHeight /
   * COORDINATE_SPAN. Example: a line height of 50 adds 10, and sourceHeight 200 scales by 0.2.
   */
  fun computeTextRect(transformation: Transformation): MultiRect {
    val transform = obtainLayoutTransform(transformation)
    val scaleFactor = transform.sourceHeight / COORDINATE_SPAN.toFloat()

    val textRect = obtainTextRect()
    textRect.offset(-textRect.right / 2.0f, -textRect.bottom / 2.0f)

    val metrics = textRenderer.run {
      // Caches the paint's font metrics on first use; they are nulled whenever the typeface
      // changes.
      fontMetrics ?: textPaint.fontMetrics.also { fontMetrics = it }
    }

    textRect.expand((metrics.bottom - metrics.top) / 5)
    textRect.scaleBy(scaleFactor)

    transform.recycle()
    return textRect
  }


  /**
   * On the UI thread the rect comes from the live renderer; on any other thread it is copied from
   * the worker-safe snapshot. Either way the caller owns the pooled rect.
   */
  fun obtainTextRect(): MultiRect {
    return if (ThreadUtils.thisIsUiThread) {
      val rect = MultiRect.obtain()
      textRenderer.fillRect(rect)
      rect
    } else {
      val safe = textRenderer.workerSafe
      val rect = MultiRect.obtain()
      rect.copyFrom(safe.workerRect)
      rect
    }
  }

  /**
   * Builds the source-space placement: translate to the sticker position, mirror about it when
   * horizontalMirrored is set, then rotate about it. The caller recycles the result.
   */
  fun obtainTextTransform(): Transformation {
    val transform = obtainLayoutTransform(null)

    val local = Transformation.obtain()
    local.postTranslate(transform.sourcePositionX, transform.sourcePositionY)
    if (settings.horizontalMirrored) {
      local.postScale(-1f, 1f, transform.sourcePositionX, transform.sourcePositionY)
    }
    local.postRotate(transform.sourceRotation, transform.sourcePositionX, transform.sourcePositionY)
    transform.recycle()
    return local
  }

  /**
   * Like computeTextRect, but scaled by the destination height and centered at the origin, then
   * moved to the destination position and mirrored. It is rotated only when global is true. The
   * caller recycles the result.
   */
  fun computeBoundingRect(global: Boolean): MultiRect {
    val transform = obtainLayoutTransform(stateChunk)

    val result = obtainTextRect()

    val scaleFactor = transform.destinationHeight / COORDINATE_SPAN.toFloat()

    result.offset(-result.right / 2.0f, -result.bottom / 2.0f)

    val metrics = textRenderer.run {
      fontMetrics ?: textPaint.fontMetrics.also { fontMetrics = it }
    }

    result.expand((metrics.bottom - metrics.top) / 5)
    result.scaleBy(scaleFactor)
    result.offset(-result.centerX(), -result.centerY())

    val local = Transformation.obtain()
    local.postTranslate(transform.destinationPositionX, transform.destinationPositionY)
    if (settings.horizontalMirrored) {
      local.postScale(-1f, 1f, transform.destinationPositionX, transform.destinationPositionY)
    }
    if (global) {
      local.postRotate(transform.destinationRotation, transform.destinationPositionX, transform.destinationPositionY)
    }
    local.mapRect(result)
    local.recycle()
    transform.recycle()

    return result
  }

  // Sprite vector of the settings, mapped by the given transformation
  fun obtainLayoutTransform(transformation: Transformation?): TransformedVector {
    // The text size is clamped into the settings' min and max range before the vector is built, so
    // extreme stored values cannot collapse or blow up the layout.
    val transform = TransformedVector.obtain()
    transform.setTransformationScaled(transformation, imageSize.width, imageSize.height)
    transform.setSourcePositionScaledWithRotation(
            settings.normalizedXValue,
            settings.normalizedYValue,
            settings.stickerWidthValue,
            MathUtils.clamp(settings.stickerTextSizeValue, TextLayerSettings.MIN_TEXT_SIZE_VALUE, TextLayerSettings.MAX_TEXT_SIZE_VALUE),
            settings.rotationValue
    )
    return transform
  }

  /**
   * Hit test: the scaled text rect, grown by 10 density-scaled pixels so thin text stays easy to
   * grab, is checked under the text transform composed with the canvas matrix.
   */
  override fun onInputEvent(event: TouchEventChunk): Boolean {
    val transformHandler = holder {
      val textRect = add(computeTextRect(stateChunk).apply {
        expand(uiDensity * 10)
      })
      val textTransform = add(obtainTextTransform().apply {
        postConcat(stateChunk)
      })
      event.containsTouch(textRect, textTransform)
    }

    return transformHandler
  }

  /**
   * The settings callback is registered only while attached, so onStateChanged fires only then.
   */
  override fun onAttachedToUI(stateHandler: StateHandler) {
    super.onAttachedToUI(stateHandler)
    settings.addCallback(this)
  }

  override fun onDetachedFromUI(stateHandler: StateHandler) {
    super.onDetachedFromUI(stateHandler)
    settings.removeCallback(this)
  }

  /**
   * Turns touch events into position, size and rotation changes in the settings, with snapping to
   * guides and clamping to the crop rect.
   */
  override fun onEventDispatched(event: TouchEventChunk) {
    val startTransform = eventStartTransform
    val newTransform = eventTransform

    holder {
      // Touches change nothing unless the layer is in edit mode.
      if (!settings.isInEditMode()) {
        return@holder
      }

      updateEdgeUI()

      eventTransform.setTransformationScaled(stateChunk, imageSize.width, imageSize.height)
      textLayout.setTransformationScaled(stateChunk, imageSize.width, imageSize.height)
      eventStartTransform.setTransformationScaled(stateChunk, imageSize.width, imageSize.height)

      val imageBounds = computeBoundingRect(true)
      add(imageBounds)

      val cropRect = add(MultiRect.obtain())

      showState.writeCropRect(cropRect, stateChunk)

      // A hit on the double-line handle starts a width resize. startTransform is anchored at the
      // handle with a radius of minContextSize × stickerWidthValue (for example 1000 × 0.4 = 400).
      if (event.isMultiTouch) {
        eventTransform.setSourcePositionScaledWithRotation(settings.normalizedXValue, settings.normalizedYValue, settings.stickerWidthValue, MathUtils.clamp(settings.stickerTextSizeValue, TextLayerSettings.MIN_TEXT_SIZE_VALUE, TextLayerSettings.MAX_TEXT_SIZE_VALUE), settings.rotationValue)
        val pos = event.parentEvent.mapTouchPosition()

        val uiElement = edgeHandler.findElementAt(pos)

        if (uiElement != null && uiElement.elementId == DoubleLineLayer.LINE_TYPE_ID) {
          isSpriteTouched = true
          isEdgeTouched = true

          val figureTransformer = TransformedVector.obtain().apply {
            setTransformationScaled(stateChunk, 1, 1)
            setDestinationPosition(uiElement.x, uiElement.y)
          }
          startTransform.setDestinationPosition(figureTransformer.destinationPositionX, figureTransformer.destinationPositionY)

          figureTransformer.recycle()

          val stickerWidth = settings.stickerWidthValue
          val stickerWidthNew = startTransform.minContextSize * stickerWidth

          startTransform.setSourceRadius(stickerWidthNew.toFloat())
        } else {
          isSpriteTouched = false
          // Any other edge element still pins the gesture anchor through lastX and lastY, but it
          // does not resize.
          isEdgeTouched = uiElement is EdgeUIElement
        }

        if (isEdgeTouched) {
          lastX = newTransform.destinationPositionX
          lastY = newTransform.destinationPositionY
          event.parentEvent.setMappedPoint(lastX, lastY)
        }

        val eventPart = event.parentEvent.obtainDiff()
        add(eventPart)

        // The diff's distance is passed to previewSnapRotation as its second argument.
        val angle = eventPart.distance
        newTransform.setDestinationRadiusAndRotation(
                outlineRenderer.previewSnapX(newTransform.destinationPositionX, cropRect, imageBounds),
                outlineRenderer.previewSnapY(newTransform.destinationPositionY, cropRect, imageBounds),
                Float.NaN, Float.NaN, outlineRenderer.previewSnapRotation(newTransform.destinationRotation, angle)
        )
        // Snap state is reset after the preview, so each gesture starts snapping afresh.
        outlineRenderer.resetSnapState()

      } else if (event.isActionUp) {
        outlineRenderer.resetSnapState()
      } else {
        // Normal move
        if (isEdgeTouched) {
          event.parentEvent.setMappedPoint(lastX, lastY)
        }

        if (isSpriteTouched) {

          // Change the bounding box
          val eventPart = event.parentEvent.obtainDiff()

          // New width is the start radius plus twice the finger's distance from the start
          // position, kept at least one scaled line height. Example: radius 100 and a finger 60 px
          // away give 220; line height 40 at sourceHeight 500 gives a floor of 20, so 220 wins.
          val relativeWidth = eventStartTransform.destinationRadius +
                  (Math.hypot((eventPart.currentX - eventStartTransform.destinationPositionX).toDouble(), (eventPart.currentY - eventStartTransform.destinationPositionY).toDouble()).toFloat() * 2)

          val metrics = textRenderer.run {
            fontMetrics ?: textPaint.fontMetrics.also { fontMetrics = it }
          }

          val newHeight = (metrics.bottom - metrics.top) * eventTransform.sourceHeight / COORDINATE_SPAN

          textLayout.setDestinationRadius(Math.max(relativeWidth, newHeight))

          settings.stickerWidthValue = (textLayout.sourceRadius / textLayout.minContextSize).toDouble()

          settings.dispatchEvent("TextLayerSettings.BOUNDING_BOX", false)
          settings.dispatchEvent("TextLayerSettings.SpriteLayer.PLACEMENT_INVALID", false)

          eventPart.recycle()
          // The font size follows the new box right away, so the text refits while dragging.
          updateFontSize()
        } else {


          // The layout is seeded from the event transform's destination. Then the finger's
          // translation, pinch scale and rotation are applied, rotation and position are snapped,
          // and the center is clamped inside the crop rect.
          val startX = newTransform.destinationPositionX
          val startY = newTransform.destinationPositionY
          val startWidth = newTransform.destinationWidth
          val startHeight = newTransform.destinationHeight
          val startRotation = newTransform.destinationRotation
          textLayout.setSourceRect(startX, startY, startWidth, startHeight, startRotation)

          val eventPart = event.parentEvent.obtainDiff()
          add(eventPart)
          textLayout.translateDestinationPosition(eventPart.xDiff, eventPart.yDiff)
          textLayout.setDestinationWidth(textLayout.destinationWidth * eventPart.scale)
          textLayout.setDestinationHeight(textLayout.destinationHeight * eventPart.scale)

          val angleResult = textLayout.destinationRotation + eventPart.angleDiff

          // Rotation snapping gets a flag that is true for multi-pointer gestures or edge drags.
          textLayout.setDestinationRotation(outlineRenderer.snapRotation(angleResult, eventPart.distance, event.event.pointerCount > 1 || isEdgeTouched))
          textLayout.setDestinationPosition(
                  outlineRenderer.snapX(textLayout.destinationPositionX, cropRect, imageBounds),
                  outlineRenderer.snapY(textLayout.destinationPositionY, cropRect, imageBounds)
          )

          val newX = MathUtils.clamp(textLayout.destinationPositionX, cropRect.left, cropRect.right)
          val newY = MathUtils.clamp(textLayout.destinationPositionY, cropRect.top, cropRect.bottom)
          textLayout.setDestinationPosition(newX, newY)

          val left = textLayout.getNormalizedSourcePositionX()
          val top = textLayout.getNormalizedSourcePositionY()
          val rotation = textLayout.sourceRotation

          val height = textLayout.run {
            sourceHeight / minContextSize
          }.toDouble()

          val width = textLayout.run {
            sourceWidth / minContextSize
          }.toDouble()

          // Height ratio comes before width ratio, matching setPosition as used in
          // onBoundsChanged.
          settings.setPosition(left, top, height, width, rotation)
        }
      }
      // Reached for every event handled in edit mode; the early return above skips it.
      scheduleUpdate()
    }
  }


  /**
   * The forced update bypasses both deferral and the interactive check, so the texture is painted
   * synchronously when the gesture ends.
   */
  override fun onRelease() {
    updateText(true)
  }

  override fun applyShowState(showState: EditorShowState) {
    super.applyShowState(showState)
  }

  /**
   * In preview mode with a non-headless renderer, the texture painted by the worker is drawn, and
   * only once needsRedraw is set. Otherwise the text is painted straight into a texture the size
   * of the requested region.
   */
  override fun render(requested: Request) {
    holder {
      val create = Transformation.POOL

      val isBackgroundRender = requested.previewMode

      val shouldPreRender = isBackgroundRender && isHeadlessRenderer.not()

      val region = requested.region

      val textRect = computeTextRect(requested.cropRect)
      add(textRect)

      if (needsRedraw || shouldPreRender.not()) {
        val cropRect = MultiRect.obtain().also { showState.writeCropRect(it, requested.cropRect) }
        add(cropRect)

        val lastTransform = obtainTextTransform()
        add(lastTransform)

        lastTransform.postConcat(requested.cropRect)

        settings.run {
          if (shouldPreRender) {
            // Preview path: the quad covers the transformed text rect. refreshTask then checks
            // whether the texture needs repainting at the new size.
            glLayerRect.setVertexShape(textRect, lastTransform, region)
            glLayerRect.setTextureRect(textRect, lastTransform, cropRect)

            refreshTask.post()
          } else {
            val safeTextRenderer = textRenderer.workerSafe
            safeTextRenderer.reset()

            glLayerRect.setVertexShape(region, null, region)
            glLayerRect.setTextureRect(region, null, cropRect)

            // Both arrays are overwritten with corner points below; the initial values are only
            // placeholders for the size.
            val source = floatArrayOf(
                -1f, 1f,
                -1f, -1f,
                1f, 1f,
                1f, -1f)
            val destination = floatArrayOf(
                -1f, 1f,
                -1f, -1f,
                1f, 1f,
                1f, -1f)

            val matrix = add(create.obtain())

            // The poly-to-poly matrix maps the text's real rect, moved to the origin, onto the
            // layout text rect. It is then put through the text transform and shifted by the
            // region origin, so the glyphs land in region pixels.
            val textRealRect = safeTextRenderer.obtainRealRectWithBounds()
            add(textRealRect)
            textRealRect.offset(-textRealRect.left, -textRealRect.top)
            textRealRect.toCornerPoints(source, false)
            textRect.toCornerPoints(destination, false)
            matrix.setPolyToPoly(source, 0, destination, 0, 4)
            matrix.postConcat(lastTransform)
            matrix.postTranslate(-region.left, -region.top)

            // Painting happens when either side of the region exceeds one pixel. If the canvas
            // cannot be locked, the whole render returns without drawing.
            if (region.width() > 1 || region.height() > 1) {
              val bufferTexture = glTexture
              bufferTexture.setBufferSize(region.width().roundToInt(), region.height().roundToInt())

              val canvas = bufferTexture.lockCanvas()
              canvas?.run {
                try {
                  drawColor(0, PorterDuff.Mode.CLEAR)
                  setMatrix(matrix)

                  val stickerConfig = settings.stickerConfig

                  this@TextGlLayer.drawText(this, stickerConfig, safeTextRenderer)
                } finally {
                  bufferTexture.unlockCanvas()
                }
              } ?: return@holder
            }
          }

          // The outside-range values give the crop rect's center and size relative to the region.
          // The line aspect is the region's width over height.
          val imageTransformOffsetX = cropRect.centerX() / region.width()
          val imageTransformOffsetY = cropRect.centerY() / region.height()
          val frameWidth = region.width() / region.height()
          val frameHeight = cropRect.width() / region.width()
          val frameWidth2 = cropRect.height() / region.height()

          if (glTexture.updateTexture()) {
            glProgramSticker.setExternalInput(glTexture.isExternalTexture())

            val program = glProgramSticker
            program.useProgram()
            glLayerRect.bind(program)
            program.setImage(glTexture)
            program.setColorMatrix(settings.computeColorMatrix())

            program.setOutsideLineColor(OUTSIDE_LINE_COLOR)
            program.outsideLineAspect = frameWidth
            program.setOutsideRangeRect(imageTransformOffsetX, imageTransformOffsetY, frameHeight, frameWidth2)

            glLayerRect.draw()
            glLayerRect.disable()

          } else {
            /**
             * Texture wasn't able to render
             */
            needsRedraw = false
          }
        }
      }
    }
  }

  /**
   * Releases the render slot and zeroes the last size, so the next render after detaching repaints
   * the texture.
   */
  override fun onDetach() {
    isRendering = false
    lastRenderSize[0] = 0
    lastRenderSize[1] = 0
    scheduleUpdate()
  }

  /**
   * Runs after each worker render: it schedules a redraw and replays one deferred updateText if
   * one was recorded.
   */
  private inner class PendingUpdateTask : ThreadUtils.ThreadTask() {
    override fun run() {
      scheduleUpdate()
      if (pendingUpdate) {
        pendingUpdate = false
        updateText(false)
      }
    }
  }

  /**
   * Paints the text into glTexture, stretched to renderSize, under renderLock. The finally block
   * releases the render slot and posts updateTask even if painting throws.
   */
  private inner class TextureRenderTask(name: String) : ThreadUtils.WorkerThreadTask(name) {
    override fun run() {
      renderLock.withLock {
        try {
          if (!isInteractive) {
            val safeTextRenderer = textRenderer.workerSafe
            safeTextRenderer.reset()
            val textRect = safeTextRenderer.obtainRealRectWithBounds()

            // renderSize is already 128..2048 when set by updateRenderTexture; this clamp only
            // guards against zeros.
            val renderWidth = MathUtils.clamp(renderSize[0], 1, 2048)
            val renderHeight = MathUtils.clamp(renderSize[1], 1, 2048)
            if (renderWidth >= 1 && renderHeight >= 1) {
              glTexture.run {
                setBufferSize(renderWidth, renderHeight)
                lockCanvas()?.run {
                  try {
                    drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                    // The scale stretches the text's real rect to fill the texture exactly, so the
                    // aspect follows renderSize.
                    scale(renderWidth.toFloat() / textRect.width(), renderHeight.toFloat() / textRect.height())

                    val stickerConfig = settings.stickerConfig

                    this@TextGlLayer.drawText(this, stickerConfig, safeTextRenderer)
                  } finally {
                    unlockCanvas()
                  }
                }
              }

              needsRedraw = true
            }

            textRect.recycle()
          }
        } finally {
          isRendering = false
          updateTask.post()
        }
      }
    }
  }

  /** Keeps [item] for recycling when the [holder] block ends, and returns it. */
  private fun <T : RecyclableNode> RecycleHolder.add(item: T): T = item.also { this += it }

  /**
   * Tuning values handed to SnapGuideRenderer, along with the layout scale unit.
   */
  companion object {
    @JvmField
    val RESIZE_TO_FIT = true

    /**
     * Opaque dark gray as RGBA floats in 0..1 for the program's outside-line color.
     */
    @JvmField
    val OUTSIDE_LINE_COLOR = floatArrayOf(24f / 255f, 24f / 255f, 24f / 255f, 1f)
    @JvmField
    val MAX_FONT_SIZE = 10f
    @JvmField
    val MIN_SIZE_FRACTION = 0.05f
    @JvmField
    val MIN_SCALE_RATIO = 0.05f
    @JvmField
    val MIN_OUTLINE_RATIO = 0.05f
    @JvmField
    val MIN_STROKE_RATIO = 0.05f
    @JvmField
    val CAN_SCALE = true
    @JvmField
    val CAN_ROTATE = true

    /**
     * Scale unit linking text size to font size: a source height of 1000 means a scale of 1.
     */
    private const val COORDINATE_SPAN = 1000

    /**
     * Rotation snap targets every 45 degrees, with 360 listed as well as 0.
     */
    @JvmField
    val ROTATION_STEPS = floatArrayOf(
        0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)
  }
}
