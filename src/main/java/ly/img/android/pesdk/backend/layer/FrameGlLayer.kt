/*
 * Draws the selected frame asset over the cropped image and lets the user pan, pinch and rotate
 * the crop by touch. For the preview, a worker task builds the frame bitmap and loads it into a
 * texture, which render draws through an opacity color matrix. Export requests instead rebuild the
 * bitmap synchronously for the requested region. On the canvas, draw fills the area outside the
 * crop with black, or with a translucent colour while a gesture runs. Touch events write the crop
 * rect and rotation back into the transform settings.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import kotlin.math.min
import kotlin.math.roundToInt
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.frame.drawFrame
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Request2
import ly.img.android.pesdk.backend.programs.GlProgramFrameOpacity
import ly.img.android.pesdk.utils.BitmapConstants
import ly.img.android.pesdk.utils.ColorMatrixUtils
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchEventChunk

class FrameGlLayer(stateHandler: StateHandler, val settings: FrameSettings) : GlLayer(stateHandler) {
  init {
    isInteractive = true
  }
  /**
   * True between gesture start and release; it switches the outside mask to DIM_COLOR.
   */
  private var dimmed = false

  /**
   * The frame that render draws; it changes only when a load finishes or when updateFrame finds an
   * empty source.
   */
  private var frameConfig = settings.frameConfigValue
  private val transformSettings: TransformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
  private val tempCropRect = MultiRect.obtainPermanent()
  /**
   * Crop centre and rotation captured at gesture start; every move event offsets from these
   * values.
   */
  private var startCenterX: Float = 0f
  private var startCenterY: Float = 0f
  private var startRotation: Float = 0f
  private val viewRect = RectF()

  private val paint: Paint = Paint()

  private val frameRect by SetupInit {
    GlRect()
  }
  private val frameTexture by SetupInit {
    GlImageTexture.LINEAR()
  }
  private val frameDrawProgram by SetupInit {
    GlProgramFrameOpacity()
  }

  private val frameLoader: FrameLoadTask = FrameLoadTask()

  /**
   * Reloads the frame off the main thread, then asks for a redraw once the texture holds the new
   * bitmap.
   */
  private inner class FrameLoadTask : ThreadUtils.WorkerThreadTask("FrameLoad") {
    @Synchronized
    override fun run() {
      // The settings are read when the task runs, not when it was started.
      frameConfig = settings.frameConfigValue
      renderFrameBitmap(frameConfig, null)
      scheduleUpdate()
    }
  }

  /**
   * Synchronized on the layer, so the worker's preview rebuild and an export render never write
   * frameTexture at the same time.
   */
  @Synchronized
  private fun renderFrameBitmap(frame: FrameAsset, request: Request2?) {
    holder {

      if (!frame.isEmptySource()) {

        // With no request (the worker path), the frame is fitted to the on-screen crop rect; for
        // an export it is fitted to the crop rect in image coordinates.
        val frameDestination = if (request == null) {
          showState.getTransformedCropRect()
        } else {
          transformSettings.cropRect
        }
        this += frameDestination
        val rect = request?.region ?: frameDestination

        // Each side is capped at GlTexture.maxTextureSize / 2, so a crop of 5000 px with a maxSize of
        // 4096 yields a 2048 px wide bitmap.
        val frameBitmap = Bitmap.createBitmap(
          min(rect.width().roundToInt(), GlTexture.maxTextureSize / 2),
          min(rect.height().roundToInt(), GlTexture.maxTextureSize / 2),
          Bitmap.Config.ARGB_8888)

        val canvas = Canvas(frameBitmap)
        // Example: a 3000 px wide region with a 4096 max texture size gives a 2048 px bitmap, so
        // xRatio is about 0.68 and the canvas shrinks the drawing to fit. A region of 1000 px
        // keeps a ratio of 1.
        val xRatio = frameBitmap.width / rect.width()
        val yRatio = frameBitmap.height / rect.height()

        // Scale down. Never scale the image up.
        canvas.scale(min(xRatio, 1f), min(yRatio, 1f))

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // roundOut grows the destination to the smallest integer rect that contains it, so
        // fractional edges are not cut off.
        val roundRect = Rect().also { frameDestination.roundOut(it) }
        drawFrame(frame, canvas, roundRect, rect, settings.frameScale)

        frameTexture.setBitmap(frameBitmap)
      }
    }
  }

  @SuppressLint("WrongThread")
  @Synchronized
  fun updateFrame() {
    val frame = settings.frameConfigValue

    if (!frame.isEmptySource()) {
      // For a non-empty frame the bitmap is built asynchronously, and frameConfig keeps its old
      // value until the task runs.
      frameLoader.start()
    } else {
      // An empty frame needs no worker; the texture is cleared straight away so render's empty
      // check and the texture agree.
      frameConfig = frame
      frameTexture.setBitmap(BitmapConstants.EMPTY_BITMAP)
      scheduleUpdate()
    }
  }

  override fun draw(canvas: Canvas) {
    super.draw(canvas)
    if (isVisible) {
      paint.color = if (dimmed) DIM_COLOR else BLACK_COLOR
      paint.style = Paint.Style.FILL

      val width = canvas.width.toFloat()
      val height = canvas.height.toFloat()
      // Four rects cover everything outside the crop. Top and bottom span the full width, while
      // left and right span only the crop's height, so no area is painted twice.
      showState.getTransformedCropRect().also {
        //TOP
        canvas.drawRect(0f, 0f, width, it.top, paint)
        //LEFT
        canvas.drawRect(0f, it.top, it.left, it.bottom, paint)
        //RIGHT
        canvas.drawRect(it.right, it.top, width, it.bottom, paint)
        //BOTTOM
        canvas.drawRect(0f, it.bottom, width, height, paint)
        it.recycle()
      }
    }
  }

  /**
   * Any two instances of exactly this class compare equal and share one hash code, so collections
   * treat them as a single layer. Subclass instances never equal it.
   */
  override fun equals(other: Any?): Boolean {
    return other != null && other::class.java == FrameGlLayer::class.java
  }

  override fun hashCode(): Int {
    return FrameGlLayer::class.java.hashCode()
  }

  override fun onPause() {
    super.onPause()
    showState.updateFromSettings(true)
  }

  override fun onResume() {
    super.onResume()
    showState.updateFromSettings(true)
  }

  override fun onEventDispatched(event: TouchEventChunk) {
    if (isVisible) {
      val rect = transformSettings.cropRect

      // On release the dimming ends and the show state takes the final crop rect at its current
      // layer scale.
      if (event.isActionUp) {
        dimmed = false

        showState.also {
          it.updateTransformation(rect, it.layerScale, false)
        }
      } else {
        val savedRect = tempCropRect

        // A fresh gesture snapshots the crop rect, centre and rotation that the following move
        // events are measured against.
        if (event.needsReset) {
          startCenterX = rect.centerX()
          startCenterY = rect.centerY()
          startRotation = transformSettings.totalRotation
          savedRect.copyFrom(rect)

          dimmed = true
        } else {
          if (dimmed) {
            val diff = event.obtainDiff()

            // Every move starts again from the rect saved at gesture start, so each diff is
            // applied to that start state and not on top of the previous move.
            rect.copyFrom(savedRect)
            // Example: a pinch with scale 2 halves the crop rect, which zooms the image in. An x
            // diff of 40 moves a start centre of 500 to 460, against the finger direction.
            rect.scaleAroundCenter(1 / diff.scale)
            rect.centerAt(startCenterX - diff.xDiff, startCenterY - diff.yDiff)

            transformSettings.setCurrentCropRect(rect)
            // The offset passed is the gap between the target angle (start rotation plus the
            // gesture angle) and the current orientation rotation.
            transformSettings.orientationOffset(startRotation + diff.angleDiff - transformSettings.orientationRotationValue)

            diff.recycle()
            showState.updateFromSettings(false)
          }
        }
      }

      // The crop rect read at the top of this method is released here, on every visible path.
      rect.recycle()
    }
  }

  override fun onBoundsChanged(rect: Rect) {
    viewRect.set(rect)

    if (isHeadlessRenderer) {
      updateFrame()
    }

    scheduleUpdate()
  }

  /**
   * Each query starts a frame reload through updateFrame, and the layer always reports itself
   * renderable.
   */
  override val isRenderable: Boolean
    get() {
      updateFrame()
      return true
    }

  override fun render(requested: Request2) {
    val frame = frameConfig
    if (frame.isEmptySource()) {
      return
    }

    val targetRect: MultiRect
    // The preview draws the texture the worker already built. An export first rebuilds the bitmap
    // for the requested region on this thread.
    if (requested.previewMode) {
      targetRect = transformSettings.computeCropRectWith(requested.cropRect)
    } else {
      renderFrameBitmap(frame, requested)
      targetRect = MultiRect.obtainCopy(requested.region)
    }

    val renderRegion = requested.region

    frameDrawProgram.apply {
      useProgram(false)
      frameRect.setShape(targetRect, chunkRect = renderRegion)
      frameRect.enable(this)
      imageLocation.also {
        // -1 means the location has not been fetched yet; the lookup runs once, and the result is
        // stored on the program.
        if (it == -1) imageLocation = getUniformLocation("u_image")
        frameTexture.bindTexture(imageLocation, GLES20.GL_TEXTURE0)
      }

      val colorMatrix = ColorMatrixUtils.opacity(settings.frameOpacity)
      // The Android color matrix is 4x5 and row-major. The first four entries of each row (0–3,
      // 5–8, 10–13, 15–18) fill the 4x4 uniform, and the fifth column holds the offsets.
      colorMatrix.array.also { matrix ->
        System.arraycopy(matrix, 0, this.colorMatrix, 0, 4)
        System.arraycopy(matrix, 5, this.colorMatrix, 4, 4)
        System.arraycopy(matrix, 10, this.colorMatrix, 8, 4)
        System.arraycopy(matrix, 15, this.colorMatrix, 12, 4)

        colorMatrixLocation.also {
          if (it == -1) colorMatrixLocation = getUniformLocation("u_colorMatrix")
          GLES20.glUniformMatrix4fv(colorMatrixLocation, 1, false, this.colorMatrix, 0)
        }

        // Color matrix offsets use a 0–255 scale; dividing by 255 brings them to the normalized
        // range of the uniform.
        val alphaR = matrix[4] / 255f
        val alphaG = matrix[9] / 255f
        val alphaB = matrix[14] / 255f
        val alphaA = matrix[19] / 255f
        colorOffsetLocation.also {
          if (it == -1) {
            colorOffsetLocation = getUniformLocation("u_colorOffset")
          }
          GLES20.glUniform4f(
            colorOffsetLocation,
            alphaR, alphaG, alphaB, alphaA
          )
        }
      }
      frameRect.draw()
      frameRect.disable()
    }

    // targetRect is obtained in both branches above and is released once the draw is done.
    targetRect.recycle()
  }

  companion object {
    /**
     * Alpha CC lets the image outside the crop show faintly during a gesture; FF hides it fully
     * otherwise.
     */
    private val DIM_COLOR = 0xCC000000.toInt() // #CC000000
    private val BLACK_COLOR = 0xFF000000.toInt() // #FF000000
  }

}
