/*
 * Draws a watermark image over a layer's texture, placed at one corner or the centre of the
 * transformed crop rectangle. doOperation decides from the crop size whether the watermark bitmap
 * needs re-rendering. Once a bitmap is ready, it places the watermark rectangle, copies the source
 * into a frame buffer and draws the watermark on top. WatermarkRenderTask makes the bitmap, either
 * on a worker thread or inline, and writes sourceSize, watermarkReady and renderPending back to
 * this operation. It then flags the operation dirty so that a later pass draws the result, and
 * glSetup resets all of this state.
 */
package ly.img.android.pesdk.backend.operator.graphics

import android.graphics.RectF
import android.opengl.GLES20
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import ly.img.android.opengl.GlRenderTarget
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.ParcelableHolder
import ly.img.android.pesdk.backend.model.constant.RectEdge
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.backend.operator.rox.models.Request2
import ly.img.android.pesdk.backend.operator.rox.models.RoxLayerModel
import ly.img.android.pesdk.utils.ThreadUtils

open class RoxWatermarkOperation : RoxGlOperation() {
    /**
     * Set by the render task once a bitmap has been handed to the texture; until then doOperation
     * only flags its result as incomplete.
     */
    @JvmField var watermarkReady = false
    /**
     * Keeps a second render from starting while one is in flight; the render task clears it at the
     * end of run.
     */
    private var renderPending = false
    /**
     * A value of -1 means nothing has been rendered yet, which forces the first render.
     */
    private var lastRenderWidth = -1F
    private var lastRenderHeight = -1F
    /**
     * Size of the watermark image source, fetched once by the render task and also used to fit the
     * drawn rectangle.
     */
    @JvmField var sourceSize: ImageSize? = null
    val renderTask = WatermarkRenderTask()
    @JvmField
    var forceUpdate = false

    private val transformSettings by lazy { stateHandler.getState(TransformSettings::class.java) }

    val watermarkSettings: WatermarkSettings by lazy { stateHandler.getState(WatermarkSettings::class.java) }

    private val shapeDrawProgram: GlProgramShapeDraw by SetupInit { GlProgramShapeDraw() }
    val watermarkTexture: GlImageTexture by SetupInit { GlImageTexture.LINEAR() }
    private val watermarkRect by SetupInit { GlRect() }

    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture(1, 1).apply {
            setTextureParameters(
                GLES20.GL_LINEAR, GLES20.GL_LINEAR,
                GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE,
            )
        }
    }

    final override fun doOperation(requested: RoxLayerModel): GlTexture? {
        // Keeps a chain of the rects created in this call (each is appended with setNext and
        // becomes the new tail); the holder is recycled once before returning.
        val tmpRectFromPool = ParcelableHolder.pool.obtain()
        val request = Request2.requestPool.obtainFrom(requested)
        var texture = requestSourceAsTexture(request)
        request.recycle()
        val watermarkSettings = watermarkSettings

        if (watermarkSettings.imageSource != null) {
            val transCropRect = transformSettings.computeCropRectWith(requested.cropRect)
            tmpRectFromPool.self.setNext(transCropRect)
            tmpRectFromPool.self = transCropRect

            val width = transCropRect.width()
            val height = transCropRect.height()
            // A re-render needs no pending render, plus a forced update, a first render, or a side
            // that changed by at least minChangeDistance. For example, a width going from 1000 to
            // 1100 does not qualify, but 1000 to 1130 does.
            if (!renderPending && (forceUpdate || lastRenderWidth == -1F || lastRenderHeight == -1F ||
                        abs(width - lastRenderWidth) >= minChangeDistance ||
                        abs(height - lastRenderHeight) >= minChangeDistance)
            ) {
                renderPending = true
                forceUpdate = false
                lastRenderWidth = width
                lastRenderHeight = height

                // If the request is ready, the bitmap renders on the worker thread; otherwise run
                // executes inline, so watermarkReady can already be true at the check below.
                if (requested.isReady) {
                    renderTask.start()
                } else {
                    renderTask.run()
                }
            }

            if (!watermarkReady) {
                flagAsIncomplete()
            } else {
                val rect = requested.chunkData
                // Margin and size are fractions of the crop's shorter side; for a 2000 x 1000
                // crop, margin 0.05 gives 50 and size 0.2 gives 200.
                val shortSide = min(transCropRect.width(), transCropRect.height())
                val margin = watermarkSettings.margin * shortSide
                val watermarkSizeRelative = watermarkSettings.size
                val watermarkSize = watermarkSizeRelative.toDouble() * shortSide
                val width = sourceSize?.width?.toDouble() ?: watermarkTexture.textureWidth.toDouble()
                val height = sourceSize?.height?.toDouble() ?: watermarkTexture.textureHeight.toDouble()
                // The watermark rectangle is sized from the watermark's own dimensions (the cached
                // source size, else the texture's) and a square side of watermarkSize.
                val aOut = MultiRect.obtainFitted(
                    width,
                    height,
                    watermarkSize,
                    watermarkSize
                )
                // Stays null for CENTER, where x and y are the crop centre rather than a corner
                // position.
                var corner: RectEdge? = null
                var x: Float
                var y: Float
                when (watermarkSettings.alignment) {
                    WatermarkSettings.Alignment.TOP_LEFT -> {
                        corner = RectEdge.TOP_LEFT
                        x = transCropRect.left + margin
                        y = transCropRect.top + margin
                    }
                    WatermarkSettings.Alignment.CENTER -> {
                        x = transCropRect.centerX()
                        y = transCropRect.centerY()
                    }
                    WatermarkSettings.Alignment.TOP_RIGHT -> {
                        corner = RectEdge.TOP_RIGHT
                        x = transCropRect.right - margin
                        y = transCropRect.top + margin
                    }
                    WatermarkSettings.Alignment.BOTTOM_LEFT -> {
                        corner = RectEdge.BOTTOM_LEFT
                        x = transCropRect.left + margin
                        y = transCropRect.bottom - margin
                    }
                    WatermarkSettings.Alignment.BOTTOM_RIGHT -> {
                        corner = RectEdge.BOTTOM_RIGHT
                        x = transCropRect.right - margin
                        y = transCropRect.bottom - margin
                    }
                }
                aOut.offsetToEdge(corner, x, y)
                aOut.applyConstraints(corner)
                tmpRectFromPool.self.setNext(aOut)
                tmpRectFromPool.self = aOut

                // The watermark is only drawn when its rectangle touches the chunk being rendered;
                // otherwise the source texture is returned as is.
                val withinFrame = RectF.intersects(rect, aOut)

                if (withinFrame) {
                    watermarkRect.setShape(aOut, chunkRect = rect)
                    // The source is copied into the frame buffer first, so the watermark draw
                    // lands on top of the image.
                    GlFrameBufferTexture.copyTexture(frameBufferTexture, texture)
                    val frameBufferTextureWithData = frameBufferTexture

                    try {
                        frameBufferTextureWithData.startRecord(0, false)

                        val program = shapeDrawProgram
                        watermarkRect.enable(program)
                        program.bindImage(watermarkTexture)
                        watermarkRect.draw()
                        watermarkRect.disable()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // Closes recording even when a draw call throws.
                        frameBufferTextureWithData.stopRecord()
                    }

                    texture = frameBufferTextureWithData
                }
            }
        }
        tmpRectFromPool.recycle()
        return texture
    }

    /**
     * Clears readiness and the last render size, so that the next doOperation renders the bitmap
     * again.
     */
    final override fun glSetup(): Boolean {
        watermarkReady = false
        renderPending = false
        lastRenderHeight = -1F
        lastRenderWidth = -1F

        sourceSize = null
        return true
    }

    private val memoryConsumptionFactor = 1.5F
    final override val estimatedMemoryConsumptionFactor get() = memoryConsumptionFactor

    /** Render task to render the watermark source as bitmap */
    inner class WatermarkRenderTask : ThreadUtils.WorkerThreadTask("WatermarkRenderer" + System.identityHashCode(this@RoxWatermarkOperation)) {
        /**
         * Sizes the bitmap from the short side of the last recorded render size and the image's
         * aspect ratio, then hands the bitmap to the watermark texture.
         */
        override fun run() {
            val watermarkSettings = watermarkSettings
            val imageSource = watermarkSettings.imageSource ?: return

            // The source size is read from the image source only on the first run; later runs
            // reuse the cached value.
            val imageRatio: Float = sourceSize?.aspectRatio ?: run {
                sourceSize = imageSource.getSize()
                return@run sourceSize!!.aspectRatio
            }

            // The smaller side of the last render size is the base for the watermark size
            val lastMinDimensions = min(lastRenderWidth, lastRenderHeight)
            val shortSize = watermarkSettings.size * lastMinDimensions

            val width: Float
            val height: Float
            // With shortSize 200, a ratio of 2 gives 200 x 100 and a ratio of 0.5 gives 100 x 200,
            // so the longer side equals shortSize.
            if (imageRatio > 1F) {
                width = shortSize
                height = shortSize / imageRatio
            } else {
                width = imageRatio * shortSize
                height = shortSize
            }

            val watermarkBitmap = imageSource.getBitmap(
                width.roundToInt(), height.roundToInt(),
                true
            )
            if (watermarkBitmap != null) {
                // The bitmap is set directly when already on a GL render thread, and posted
                // otherwise.
                if (Thread.currentThread() is GlRenderTarget) {
                    watermarkTexture.setBitmap(watermarkBitmap)
                } else {
                    watermarkTexture.postBitmap(watermarkBitmap)
                }
                watermarkReady = true
                // Marks the operation dirty so that it runs again and draws the now-ready
                // watermark.
                flagAsDirty()
            }
            renderPending = false
        }
    }


    companion object {
        /**
         * Minimum change, in crop-rect units on either side, that triggers a new watermark render.
         */
        @JvmField
        val minChangeDistance: Long = 128
    }
}
