/*
 * Renders one image sticker as an OpenGL sprite and handles its on-screen editing. A worker task
 * decodes the sticker's source into a canvas-backed texture whose size follows the sprite's
 * current on-screen pixel area, marks the layer ready, and then posts a main-thread update.
 * render() draws that texture through a color-matrix mask program, optionally masked by a
 * background-removal bitmap produced by the segmentation helper. Touch gestures become snapped
 * position, size and rotation values that are written back to the settings, which schedules
 * redraws. The flags textureBusy, redrawRequested, lastRenderKey and isLayerReady decide when a
 * new upload starts, and onInit must run before any of them matter; render() calls it lazily.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.opengl.GLES20
import com.fullstory.FS
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.math.sqrt
import ly.img.android.SdkUtils
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.CanvasTexture
import ly.img.android.opengl.textures.GlBitmapTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.textures.SurfaceBackedTexture
import ly.img.android.opengl.textures.TextureUpdatable
import ly.img.android.pesdk.backend.bgremoval.StickerBackgroundRemovalSupport
import ly.img.android.pesdk.backend.bgremoval.StickerSegmentationHelper
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation2
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.SnapGuideRenderer
import ly.img.android.pesdk.backend.model.state.manager.StateChangeListener
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Request2
import ly.img.android.pesdk.backend.opengl.programs.ColorMatrixMaskProgram
import ly.img.android.pesdk.ui.layer.BorderFrameLayer
import ly.img.android.pesdk.ui.layer.EdgeUIElement
import ly.img.android.pesdk.utils.BitmapConstants
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchEventChunk
import ly.img.android.pesdk.utils.TransformedVector

/**
 * Listens to its own settings only while attached to the UI: onAttachedToUI adds the callback and
 * onDetachedFromUI removes it.
 */
@SuppressLint("ViewConstructor")
class StickerGlLayer(
  stateHandler: StateHandler,
  override val settings: ImageStickerLayerSettings
) : AbstractSpriteLayer(stateHandler, settings), StateChangeListener {

  companion object {

    /**
     * Opaque dark-gray RGBA in 0..1, passed to setOutsideLineColor on every render.
     */
    private val outsideLineColor = floatArrayOf(
      24 / 255f, 24 / 255f, 24 / 255f, 1f
    )

    /**
     * Rotation snap targets in 45° steps, handed to the SnapGuideRenderer below.
     */
    private val rotationSteps = floatArrayOf(
      0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f
    )
  }

  /**
   * Created in onInit. updateTexture and render check glTexture with isInitialized because reading
   * it earlier would throw.
   */
  private lateinit var glLayerRect: GlLayerRect
  lateinit var glTexture: GlTexture
  private lateinit var glProgramSticker: ColorMatrixMaskProgram

  private lateinit var maskTexture: GlBitmapTexture

  /**
   * Set when a multi-touch event starts on an EdgeUIElement of the border frame. While it is set,
   * later move events pin the parent event's mapped point to savedX/savedY, the sprite center
   * saved at that moment.
   */
  private var isEdgeTouched = false
  private var isLayerReady = false
  /**
   * True only after loadPicture has drawn into a locked canvas. onInit and onDetach reset it, and
   * so does a failed texture update in render.
   */
  override val loaded: Boolean get() = isLayerReady
  private var savedX = 0f
  private var savedY = 0f

  private val tag = "StickerRenderer" + System.identityHashCode(this).toString()

  /**
   * Set when updateTexture starts an upload and cleared at the end of LoadPictureCacheTask.run.
   * While it is set, scheduleTextureUpdate only records redrawRequested.
   */
  private var textureBusy = false

  private var isTemporaryAsset = false

  /**
   * Volatile so a request recorded by scheduleTextureUpdate is seen by updateLayerRunnable, which
   * clears it and replays the update once the running upload has finished.
   */
  @Volatile
  private var redrawRequested = false

  /**
   * Loads the selected asset into glTexture. It runs either on a worker via start() or
   * synchronously via run() from updateTexture.
   */
  inner class LoadPictureCacheTask : ThreadUtils.WorkerThreadTask(tag) {
    var imageAsset: ImageStickerAsset? = null
    private val paint = Paint().apply {
      isAntiAlias = false
      isFilterBitmap = true
    }
    private val lock = ReentrantLock()

    @Synchronized
    override fun run() = lock.withLock {
      imageAsset = settings.selectedStickerAsset
      loadPicture()

      textureBusy = false

      ThreadUtils.runOnMainThread(updateLayerRunnable)
      scheduleUpdate()
    }

    @Suppress("DEPRECATION")
    @Synchronized
    fun loadPicture() {

      // Only a CanvasTexture can be filled; with any other texture nothing loads and the layer
      // stays not ready.
      val cTextureView = glTexture as? CanvasTexture ?: return
      // The upload budget is the last requested pixel count, but never below 16384; lastRenderSize
      // is -1 before the first request, so the floor applies then.
      val maxUploadPixel = Math.max(lastRenderSize, 16384L)
      val asset = imageAsset ?: return
      val imageSource = asset.stickerSource
      imageSource.setContext(stateHandler.contextRef.get() ?: SdkUtils.context)

      val size = imageSource.getSize()
      val imageSize = intArrayOf(size.width, size.height)
      imageWidth = imageSize[0]
      imageHeight = imageSize[1]
      settings.serializeAspect = imageWidth.toDouble() / imageHeight

      scheduleUpdate()

      // Vector sources may be rendered at any size. Raster sources are capped at their native
      // pixel count, which updateTexture uses as the upper clamp.
      if (imageSource.isVector()) {
        maxTexturePixels = Long.MAX_VALUE
      } else {
        maxTexturePixels = ceil((imageWidth * imageHeight).toDouble()).toLong()
      }

      val aspect = imageSize[0].toDouble() / imageSize[1]

      // The sides keep the image aspect while their product is about maxUploadPixel, each capped
      // at 2048. Example: budget 40000 and aspect 4 give sqrt(160000)=400 by sqrt(10000)=100.
      val imageW = min(sqrt(maxUploadPixel * aspect).toInt(), 2048)
      val imageH = min(sqrt(maxUploadPixel / aspect).toInt(), 2048)

      // If the source yields no bitmap, the method returns before touching the canvas and
      // isLayerReady keeps its previous value.
      val bitmap = imageSource.getBitmap(imageW, imageH, true) ?: return

      // For temporary assets, segmentation runs once on a copy whose shorter side is scaled to
      // about 256 and never enlarged. Example: 1024x2048 is portrait, so scale = 1024/256 = 4,
      // giving 256x512; 100x50 gives scale max(50/256, 1) = 1.
      if (isTemporaryAsset) {
        val scale = size.let {
          Math.max(
            if (it.width.toFloat() / it.height < 1) it.width.toFloat() / 256 else it.height.toFloat() / 256,
            1f
          )
        }
        val temporaryBitmap = imageSource.getBitmap(
          (size.width / scale).toInt(),
          (size.height / scale).toInt(),
          true
        )
        temporaryBitmap?.let {
          // The flag is cleared before processing so segmentation runs once per asset; a CONFIG
          // event re-reads it. The result arrives in the segmentation callback set on
          // segmentationHelper.
          isTemporaryAsset = false
          segmentationHelper.processLazily(
            isHeadlessRenderer.not()
          ) {
            return@processLazily it
          }
        }
      }

      // The buffer is resized to the upload size before locking, so the bitmap is drawn to exactly
      // imageW by imageH.
      cTextureView.setBufferSize(imageW, imageH)
      val canvas = cTextureView.lockCanvas()

      if (canvas != null) {
        try {
          // Clearing first stops pixels from an earlier upload from showing through transparent
          // areas.
          canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
          val destRect = MultiRect.obtainWithInts(0, 0, imageW, imageH)
          canvas.drawBitmap(bitmap, null, destRect, paint)
          destRect.recycle()
          FS.bitmap_recycle(bitmap)
        } finally {
          cTextureView.unlockCanvas()
        }
      }
      // lockCanvas() can return null in rare cases; the layer then stays not ready.
      isLayerReady = canvas != null
    }
  }

  /**
   * imageRect feeds every scaled transform. A zero width makes computeTexturePixels return 0 and
   * updateLayerFromState return early.
   */
  override fun onBoundsChanged(r: Rect) {
    imageRect.set(r)
  }

  private val imageRect = Rect()

  /**
   * One task instance is reused, so start() and run() share the same imageAsset and lock.
   */
  private val loadTask: LoadPictureCacheTask = LoadPictureCacheTask()

  override fun isTouchable(): Boolean = false

  private val snapGuideRenderer = SnapGuideRenderer(
    10f,
    .05f, .05f, .05f, .05f,
    true, true, rotationSteps, stateHandler
  )

  /**
   * When a background category is found, the mask bitmap goes into maskTexture and support becomes
   * YES, otherwise NO. The matching event is dispatched, then the helper is released. maskTexture
   * is assigned in onInit, which must run before any load can reach segmentation.
   */
  private val segmentationHelper = StickerSegmentationHelper().apply {
    setSegmentationCallback { bitmap, backgroundCategoryFound ->
      settings.apply {
        backgroundRemovalSupport = if (backgroundCategoryFound) {
          this@StickerGlLayer.maskTexture.updateBitmap(bitmap)
          StickerBackgroundRemovalSupport.YES
        } else {
          StickerBackgroundRemovalSupport.NO
        }
        when (backgroundRemovalSupport) {
          StickerBackgroundRemovalSupport.YES -> dispatchEvent("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED", false)
          StickerBackgroundRemovalSupport.NO -> dispatchEvent("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED", false)
          else -> {}
        }
      }
      release()
    }
  }

  /**
   * Posted to the main thread after each load. It first places the sprite if needed, then replays
   * at most one pending texture request.
   */
  private val updateLayerRunnable = object : ThreadUtils.ThreadTask() {
    override fun run() {
      updateLayerFromState()
      if (redrawRequested) {
        redrawRequested = false
        scheduleTextureUpdate()
      }
    }
  }

  /**
   * Posted after preview renders. It asks for an upload sized to the current on-screen area; while
   * the layer is not ready it re-posts itself, polling until a load succeeds.
   */
  private val renderRunnable = object : ThreadUtils.ThreadTask() {
    override fun run() {
      updateTexture(computeTexturePixels(), false)
      if (!isLayerReady) {
        ThreadUtils.runOnMainThread(this)
        scheduleUpdate()
      }
    }
  }

  init {
    isVisible = true
    Paint().apply {
      alpha = 255
      isFilterBitmap = true
      isAntiAlias = true
    }
    // Runs updateLayerFromState once on the main thread after construction. It returns early until
    // the layer has bounds and is ready.
    object : ThreadUtils.ThreadTask() {
      override fun run() {
        updateLayerFromState()
      }
    }.post()
    settings.selectedStickerAsset.stickerSource.invalidate()

    scheduleUpdate()
  }

  /**
   * Pixel count of the last started upload. -1 forces the next updateTexture call to upload
   * regardless of size change.
   */
  internal var lastRenderKey = -1L
  internal var lastRenderSize = -1L
  /**
   * Upper clamp for upload sizes; it stays unbounded until loadPicture learns the source size.
   */
  private var maxTexturePixels = Long.MAX_VALUE
  private var imageWidth = 0
  private var imageHeight = 0

  /**
   * Returns the sprite's area in view pixels under stateChunk, or 0 while the view has no size,
   * which updateTexture treats as nothing to do.
   */
  private fun computeTexturePixels(): Long {
    val r = imageRect

    return if (r.width() > 0 && r.height() > 0) {
      val spriteRect = getSpriteBounds(stateChunk)
      val result = (spriteRect.width() * spriteRect.height()).roundToLong()
      spriteRect.recycle()
      result
    } else {
      0L
    }
  }

  /**
   * Warning !!!  Use this with care and only on main thread
   *
   * @return True if it was changed
   */
  @SuppressLint("WrongThread")
  private fun updateTexture(pixels: Long, isInstantly: Boolean): Boolean {
    if (pixels != 0.toLong() && this::glTexture.isInitialized) {
      if (!textureBusy || isInstantly) {
        val uploadPixels = MathUtils.clamp(pixels, 16384L, maxTexturePixels)

        val texture = glTexture as SurfaceBackedTexture
        val pixelChangeBorder = max(
          (texture.height + 2L) * (texture.width + 2L) - texture.height * texture.width,
          16384L
        )
        if (!isLayerReady || lastRenderKey < 0 || abs(uploadPixels - lastRenderKey) >= pixelChangeBorder) {
          textureBusy = true
          lastRenderSize = uploadPixels
          lastRenderKey = lastRenderSize

          if (isInstantly) loadTask.run() else loadTask.start()
          return true
        }
      }
    }
    return false
  }

  /**
   * Fits a rectangle with the image's aspect to the transform's source radius, then centers it on
   * the origin so it is in sprite-local space. Sizes are at least 1 before the image size is
   * known. The caller recycles the result.
   */
  private fun getSpriteBounds(transformation: Transformation2): MultiRect {
    val transform = createSpriteTransform(transformation)
    val spriteRect = MultiRect.obtainFitted(
      max(imageWidth.toDouble(), 1.0),
      max(imageHeight.toDouble(), 1.0), transform.sourceRadius.toDouble(), transform.sourceRadius.toDouble()
    )
    spriteRect.offset(-spriteRect.centerX(), -spriteRect.centerY())
    transform.recycle()
    return spriteRect
  }

  /**
   * Translates to the sprite position, then mirrors and rotates about that point, so it maps
   * sprite-local coordinates to source coordinates. The inverse maps touches back in onInputEvent.
   */
  private fun getLayerMatrix(): Transformation2 {
    val transform = createSpriteTransform(null)
    val matrix = Transformation2.obtain()

    matrix.postTranslate(transform.sourcePositionX, transform.sourcePositionY)
    if (settings.horizontalMirrored) {
      matrix.postScale(-1f, 1f, transform.sourcePositionX, transform.sourcePositionY)
    }
    matrix.postRotate(transform.sourceRotation, transform.sourcePositionX, transform.sourcePositionY)
    transform.recycle()
    return matrix
  }

  /**
   * Works like getSpriteBounds but in destination space. withCrop only controls whether rotation
   * is applied; false yields unrotated bounds. The caller recycles the result.
   */
  private fun getImageBounds(withCrop: Boolean): MultiRect {
    val transform = createSpriteTransform(stateChunk)
    val spriteRect = MultiRect.obtainFitted(
      imageWidth.toDouble(), imageHeight.toDouble(),
      transform.destinationRadius.toDouble(), transform.destinationRadius.toDouble()
    )
    spriteRect.offset(-spriteRect.centerX(), -spriteRect.centerY())

    val matrix = Transformation2.obtain()

    matrix.postTranslate(transform.destinationPositionX, transform.destinationPositionY)

    if (settings.horizontalMirrored) {
      matrix.postScale(-1f, 1f, transform.destinationPositionX, transform.destinationPositionY)
    }
    if (withCrop) {
      matrix.postRotate(transform.destinationRotation, transform.destinationPositionX, transform.destinationPositionY)
    }
    matrix.mapRect(spriteRect)
    matrix.recycle()

    transform.recycle()
    return spriteRect
  }

  /**
   * Returns a pooled vector that the caller must recycle. The chunk maps source to destination,
   * and the sprite's normalized position, size and rotation come from settings.
   */
  private fun createSpriteTransform(chunk: Transformation2?): TransformedVector {
    val transform = TransformedVector.obtain()
    transform.setTransformationScaled(chunk, imageRect.width(), imageRect.height())
    transform.setSourcePositionScaled(
      settings.normalizedXValue, settings.normalizedYValue,
      settings.stickerSize,
      settings.rotationValue
    )
    return transform
  }

  /**
   * While an upload is running, only a flag is set. Otherwise lastRenderKey is reset so the next
   * updateTexture reloads whatever the size change.
   */
  private fun scheduleTextureUpdate() {
    if (textureBusy) {
      redrawRequested = true
      return
    }
    lastRenderKey = -1L
    textureBusy = false
    updateTexture(computeTexturePixels(), false)
  }

  /**
   * Without an initial position, the sprite is centered in the crop with radius 0.75 of the crop's
   * shorter side and rotation 0. Example: an 800x600 crop gives radius 450. When TransformSettings
   * reports a horizontal flip, mirroring is toggled.
   */
  private fun updateLayerFromState() {
    if (imageRect.width() == 0 || !isLayerReady) return
    // Without an initial position the sprite is placed into the crop area
    if (!settings.hasInitialPosition) {
      val transform = createSpriteTransform(stateChunk)

      val resultCrop = MultiRect.obtain()
      showState.writeCropRect(resultCrop, stateChunk)

      transform.setDestinationRadiusAndRotation(resultCrop.centerX(), resultCrop.centerY(), min(resultCrop.width(), resultCrop.height()) * 0.75f, Float.NaN, 0f)
      resultCrop.recycle()

      settings.setTransform(
        transform.getNormalizedSourcePositionX(), transform.getNormalizedSourcePositionY(),
        transform.getNormalizedSourceRadius(), transform.sourceRotation
      )

      transform.recycle()

      val transformSettings = stateHandler.getStateModel(TransformSettings::class.java)
      if (transformSettings.isHorizontalFlipped) settings.horizontalMirrored = !settings.horizontalMirrored
    }

    scheduleUpdate()
  }

  /**
   * layerTransform is reused across touch events. layerTransformBackup is the working copy that
   * single-pointer moves edit before the result is written to settings.
   */
  private val layerTransform = TransformedVector()

  private val layerTransformBackup = TransformedVector()

  /**
   * Syncs the border frame with the sprite's position, rotation and bounds, then lays it out. draw
   * and onEventDispatched call it before using the frame.
   */
  private fun updateUiRect() {
    val transform = TransformedVector.obtain()
    transform.setTransformationScaled(stateChunk, imageRect.width(), imageRect.height())
    transform.setSourcePositionScaled(
      settings.normalizedXValue, settings.normalizedYValue,
      settings.stickerSize,
      settings.rotationValue
    )

    val edges = borderFrameLayer
    edges.setMatrix(stateChunk)
    edges.x = transform.sourcePositionX
    edges.y = transform.sourcePositionY

    edges.rotation = transform.sourceRotation

    val spriteRect = getSpriteBounds(stateChunk)
    edges.baseWidth = spriteRect.width()
    edges.size = spriteRect.height()

    edges.layout(edges.width, edges.height)

    spriteRect.recycle()
    transform.recycle()
  }

  /**
   * CONFIG marks background support as UNKNOWN, turns background removal off, re-reads the
   * temporary flag so segmentation can run again, and forces a texture reload.
   */
  override fun onStateChanged(eventType: String) {
    when (eventType) {
      "ImageStickerLayerSettings.EDIT_MODE",
      "ImageStickerLayerSettings.SpriteLayer.POSITION",
      "ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID",
      "ImageStickerLayerSettings.REMOVE_BACKGROUND" -> scheduleUpdate()
      "ImageStickerLayerSettings.SpriteLayer.COLOR_FILTER" -> scheduleUpdate()
      "ImageStickerLayerSettings.STATE_REVERTED" -> {
        scheduleTextureUpdate()
        scheduleUpdate()
      }
      "ImageStickerLayerSettings.CONFIG" -> {
        settings.apply {
          selectedStickerAsset.stickerSource.invalidate()
          isTemporaryAsset = selectedStickerAsset.isTemporary
          backgroundRemovalSupport = StickerBackgroundRemovalSupport.UNKNOWN
          when (backgroundRemovalSupport) {
            StickerBackgroundRemovalSupport.YES -> dispatchEvent("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED", false)
            StickerBackgroundRemovalSupport.NO -> dispatchEvent("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED", false)
            else -> {}
          }
          removeBackground = false
        }
        scheduleTextureUpdate()
      }
    }
  }

  /**
   * Snap guides and the border frame are drawn only in edit mode. The RecycleHolder collects the
   * pooled rects and vector so recycleAll releases them together.
   */
  override fun draw(canvas: Canvas) {
    super.draw(canvas)
    if (settings.isInEditMode()) {
      val monkey = RecycleHolder()
      val imageBounds = getImageBounds(false)
      monkey += imageBounds
      val transform = createSpriteTransform(stateChunk)
      monkey += transform
      val croppedBounds = getImageBounds(true)
      monkey += croppedBounds
      val cropRect = MultiRect.obtain().also { monkey += it }
      showState.writeCropRect(cropRect, stateChunk)
      snapGuideRenderer.drawSnapGuides(
        canvas,
        transform,
        imageBounds,
        croppedBounds,
        cropRect
      )

      monkey.recycleAll()

      updateUiRect()
      borderFrameLayer.draw(canvas)
    }
  }

  private val borderFrameLayer = BorderFrameLayer()

  /**
   * The touch is mapped into sprite-local space and tested against the bounds widened by 10
   * density-scaled pixels. A hit on a selectable sticker with more than one variant cycles the
   * variant, e.g. index 2 of 3 becomes 0, and dispatches CONFIG.
   */
  override fun onInputEvent(event: TouchEventChunk): Boolean {
    // Map the touch point into the local space of the sprite
    val matrix = getLayerMatrix()
    val invertedTransRot = matrix.copyInverted()
    val eventPoint = event.mapTouchPosition()
    invertedTransRot.mapPoints(eventPoint)
    invertedTransRot.recycle()
    matrix.recycle()

    val bounds = getSpriteBounds(stateChunk)
    bounds.expand(uiDensity * 10)
    val isInRect = bounds.contains(eventPoint[0], eventPoint[1])
    bounds.recycle()
    if (isInRect) {
      settings.apply {
        if (isSelectable && maxVariants > 1) {
          variantIndex = (variantIndex + 1) % maxVariants
          dispatchEvent("ImageStickerLayerSettings.CONFIG", false)
          scheduleTextureUpdate()
        }
      }
    }
    return isInRect
  }

  override fun onAttachedToUI(stateHandler: StateHandler) {
    super.onAttachedToUI(stateHandler)
    settings.addCallback(this)
  }

  override fun onDetachedFromUI(stateHandler: StateHandler) {
    super.onDetachedFromUI(stateHandler)
    settings.removeCallback(this)
  }

  /**
   * A multi-touch event re-seeds from settings, detects an edge grab and previews snapping.
   * Action-up resets snapping. Any other event applies the diff's translation, rotation and scale
   * to the backup, snaps rotation (forced with several pointers or an edge grab) and position, and
   * writes normalized values back.
   */
  override fun onEventDispatched(event: TouchEventChunk) {
    val layerVector = layerTransform
    val monkey = RecycleHolder()

    if (settings.isSelectable || settings.isInEditMode()) {
      updateUiRect()

      layerVector.setTransformationScaled(stateChunk, imageRect.width(), imageRect.height())

      val multiTouchBackup = layerTransformBackup
      multiTouchBackup.setTransformationScaled(stateChunk, imageRect.width(), imageRect.height())

      val imageBounds = getImageBounds(true)
      monkey += imageBounds
      val snap = MultiRect.obtain().also { monkey += it }
      showState.writeCropRect(snap, stateChunk)

      if (event.isMultiTouch) {
        layerVector.setSourcePositionScaled(
          settings.normalizedXValue,
          settings.normalizedYValue,
          settings.stickerSize,
          settings.rotationValue
        )

        isEdgeTouched = borderFrameLayer.findElementAt(event.parentEvent.mapTouchPosition()) is EdgeUIElement
        if (isEdgeTouched) {
          savedX = layerVector.destinationPositionX
          savedY = layerVector.destinationPositionY
          event.parentEvent.setMappedPoint(savedX, savedY)
        }

        val diff = event.parentEvent.obtainDiff()
        monkey += diff
        val scaledDistance = diff.distance

        layerVector.setDestinationRadiusAndRotation(
          snapGuideRenderer.previewSnapX(layerVector.destinationPositionX, snap, imageBounds),
          snapGuideRenderer.previewSnapY(layerVector.destinationPositionY, snap, imageBounds),
          Float.NaN, Float.NaN,
          snapGuideRenderer.previewSnapRotation(layerVector.destinationRotation, scaledDistance)
        )

        snapGuideRenderer.resetSnapState()
      } else if (event.isActionUp) {
        snapGuideRenderer.resetSnapState()
      } else {
        if (isEdgeTouched) event.parentEvent.setMappedPoint(savedX, savedY)
        multiTouchBackup.setDestinationRadiusAndRotation(
          layerVector.destinationPositionX,
          layerVector.destinationPositionY,
          layerVector.destinationRadius, Float.NaN,
          layerVector.destinationRotation
        )
        val diff = event.parentEvent.obtainDiff()
        monkey += diff

        multiTouchBackup.translateDestinationPosition(diff.xDiff, diff.yDiff)
        multiTouchBackup.setDestinationRotation(multiTouchBackup.destinationRotation + diff.angleDiff)
        multiTouchBackup.setDestinationRadius(multiTouchBackup.destinationRadius * diff.scale)

        multiTouchBackup.setDestinationRotation(
          snapGuideRenderer.snapRotation(
            multiTouchBackup.destinationRotation,
            diff.distance,
            event.event.pointerCount > 1 || isEdgeTouched
          )
        )

        multiTouchBackup.setDestinationPosition(
          snapGuideRenderer.snapX(multiTouchBackup.destinationPositionX, snap, imageBounds),
          snapGuideRenderer.snapY(multiTouchBackup.destinationPositionY, snap, imageBounds)
        )

        // Keeps the sprite center inside the crop rectangle. Example: with crop left 100 and right
        // 900, x 950 becomes 900.
        multiTouchBackup.setDestinationPosition(
          MathUtils.clamp(multiTouchBackup.destinationPositionX, snap.left, snap.right),
          MathUtils.clamp(multiTouchBackup.destinationPositionY, snap.top, snap.bottom)
        )

        settings.setTransform(
          multiTouchBackup.getNormalizedSourcePositionX(),
          multiTouchBackup.getNormalizedSourcePositionY(),
          multiTouchBackup.getNormalizedSourceRadius(),
          multiTouchBackup.sourceRotation
        )
      }
    }
    monkey.recycleAll()

    scheduleUpdate()
  }

  /**
   * Creates the GL objects and must run where GLES calls are valid. Headless rendering loads
   * synchronously and returns whether an upload started; otherwise loading is scheduled and true
   * is returned.
   */
  fun onInit(): Boolean {
    isLayerReady = false
    textureBusy = false
    lastRenderKey = -1L

    glLayerRect = GlLayerRect()
    glTexture = CanvasTexture(0)

    glTexture.setParameters(
      GLES20.GL_LINEAR, GLES20.GL_LINEAR,
      GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE
    )

    glProgramSticker = ColorMatrixMaskProgram()
    glProgramSticker.setBlendEnabled(true)

    maskTexture = GlBitmapTexture.create()
    // The mask starts as BitmapConstants.EMPTY_BITMAP until segmentation supplies one.
    maskTexture.uploadBitmap(BitmapConstants.EMPTY_BITMAP)


    isTemporaryAsset = settings.selectedStickerAsset.isTemporary

    return if (isHeadlessRenderer) {
      lastRenderKey = -1
      textureBusy = false
      updateTexture(computeTexturePixels(), true)
    } else {
      scheduleTextureUpdate()
      true
    }
  }

  /**
   * Resets readiness and the render key so the next render or texture request reloads.
   */
  public override fun onDetach() {
    isLayerReady = false
    textureBusy = false
    lastRenderKey = -1L

    scheduleUpdate()
  }

  override fun applyShowState(showState: EditorShowState) {
    super.applyShowState(showState)
  }

  /**
   * If the layer is not ready, a preview posts renderRunnable to poll and an export returns
   * without drawing.
   */
  override fun render(requested: Request2) {
    if (!this::glTexture.isInitialized) onInit()
    if (!isLayerReady) {
      if (requested.previewMode) renderRunnable.post()
      return
    }
    val texture = requested.cropRect
    val region = requested.region

    val matrix = getLayerMatrix()
    // The layer matrix is followed by the requested crop transform, so the sprite lands in the
    // request's coordinate space.
    matrix.postConcat(texture)

    val bounds = getSpriteBounds(texture)
    glLayerRect.setVertexShape(bounds, matrix, region)
    val snap = MultiRect.obtain()
    showState.writeCropRect(snap, requested.cropRect)
    glLayerRect.setTextureShape(bounds, matrix, snap)
    matrix.recycle()

    // The crop center and size are expressed as fractions of the region. Example: region 1000x500
    // with a crop centered at (500,250) sized 800x400 gives 0.5, 0.5, 0.8, 0.8.
    val cropLeft = snap.centerX() / region.width()
    val cropTop = snap.centerY() / region.height()
    val cropWidth = snap.width() / region.width()
    val cropHeight = snap.height() / region.height()
    val aspect = region.aspect.toFloat()
    bounds.recycle()
    snap.recycle()

    // Outside preview, the texture is reloaded synchronously at the exact area this request needs.
    if (!requested.previewMode) {
      val spriteBounds = getSpriteBounds(texture)
      updateTexture((spriteBounds.width() * spriteBounds.height()).roundToLong(), true)
      spriteBounds.recycle()
    }

    val texture2 = glTexture as? TextureUpdatable
    // If the updatable texture fails to refresh, the layer is marked not ready and nothing is
    // drawn this time.
    if (texture2 != null && !texture2.updateTexture()) {
      isLayerReady = false
    } else {
      glProgramSticker.setExternalInput(glTexture.isExternalTexture())
      glProgramSticker.useProgram()
      glLayerRect.bind(glProgramSticker)

      val maskTexture = maskTexture
      val program = glProgramSticker
      maskTexture.bind(program.maskTextureLocation, GLES20.GL_TEXTURE1)
      // Workaround to only have the mask when the background removal flag is turned on and
      //  a 2 channel mask is available.
      val applyMask = maskTexture.textureWidth > 1 && settings.removeBackground && settings.backgroundRemovalSupport == StickerBackgroundRemovalSupport.YES
      program.setApplyMask(applyMask)
      // END Workaround

      program.setImage(glTexture)

      val filterSettings = settings
      val matrixValue = filterSettings.computeColorMatrix()
      program.setColorMatrix(matrixValue)
      val matrix1 = matrixValue.array

      // Indices 4, 9, 14 and 19 are the offset column of the 4x5 color matrix. They are divided by
      // 255 so they fall in 0..1 for the program.
      program.setColorOffset(
        matrix1[0 + 4] / 255f,
        matrix1[5 + 4] / 255f,
        matrix1[10 + 4] / 255f,
        matrix1[15 + 4] / 255f
      )

      program.setOutsideLineColor(outsideLineColor)
      program.outsideLineAspect = aspect
      program.setOutsideRangeRect(
        cropLeft, cropTop, cropWidth, cropHeight
      )

      glLayerRect.draw()

      glLayerRect.disable()
    }
    // After a preview draw, renderRunnable is posted so texture resolution keeps up with the
    // on-screen size.
    if (requested.previewMode) renderRunnable.post()
  }

}
