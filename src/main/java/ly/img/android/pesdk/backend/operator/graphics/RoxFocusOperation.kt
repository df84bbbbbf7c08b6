/*
 * Applies a focus blur to one requested image chunk on the GL thread, or passes the source through
 * unchanged when the focus mode is NO_FOCUS. doOperation first renders the requested source into
 * the padded, progressively halved levels of sourceVirtualMipMapTexture. It then maps the focus
 * settings through the current transformation and crop rect and hands the result to one of four
 * blur paths. Each path draws in two passes: source levels into preStepVirtualMipMapTexture, then
 * pre-step levels into frameBufferTexture, which is returned. The GL objects, regionRect and
 * mappedPoints are reused and overwritten by every call, so the draw methods depend on the source
 * levels and frame-buffer size that doOperation sets beforehand.
 */
package ly.img.android.pesdk.backend.operator.graphics

import android.opengl.GLES20
import kotlin.math.ceil
import kotlin.math.log2
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.textures.GlVirtualMipMapTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation2
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.opengl.programs.GlProgramGaussianBlur
import ly.img.android.pesdk.backend.opengl.programs.GlProgramLinearBlur
import ly.img.android.pesdk.backend.opengl.programs.GlProgramMirroredBlur
import ly.img.android.pesdk.backend.opengl.programs.GlProgramRadialBlur
import ly.img.android.pesdk.backend.operator.rox.models.Request2
import ly.img.android.pesdk.backend.operator.rox.saver.AbstractRoxSaver
import ly.img.android.pesdk.backend.operator.rox.models.RoxLayerModel
import ly.img.android.pesdk.utils.TransformedVector

/**
 * Keeps GL programs, textures and scratch objects in fields so that repeated doOperation calls
 * reuse them instead of allocating new ones.
 */
class RoxFocusOperation : RoxGlOperation() {

    private val estimatedMemoryFactor = 2f

    /**
     * Overrides the base property with the constant from estimatedMemoryFactor, so every instance
     * reports 2.
     */
    override val estimatedMemoryConsumptionFactor get() = estimatedMemoryFactor

    /**
     * The four blur programs are delegated to AbstractRoxSaver.LazyGlObject with a factory lambda;
     * the NO_FOCUS path in doOperation never reads any of them.
     */
    private val radialBlurProgram by AbstractRoxSaver.LazyGlObject { GlProgramRadialBlur() }
    private val linearBlurProgram by AbstractRoxSaver.LazyGlObject { GlProgramLinearBlur() }
    private val mirroredBlurProgram by AbstractRoxSaver.LazyGlObject { GlProgramMirroredBlur() }
    private val gaussianBlurProgram by AbstractRoxSaver.LazyGlObject { GlProgramGaussianBlur() }

    /**
     * Use as first in the pipeline
     */
    private val sourceVirtualMipMapTexture by AbstractRoxSaver.LazyGlObject { GlVirtualMipMapTexture() }
    /***
     * Use as second in the pipeline
     */
    private val preStepVirtualMipMapTexture by AbstractRoxSaver.LazyGlObject { GlVirtualMipMapTexture() }

    /**
     * Use as third and output texture
     */
    private val frameBufferTexture by AbstractRoxSaver.LazyGlObject {
        // Starts at 1x1; doOperation resizes it to the requested width and height before any blur
        // pass draws into it.
        GlFrameBufferTexture(1, 1).apply {
            // Linear filtering with clamp-to-edge on both axes, so reads past the border repeat
            // the edge texels instead of wrapping around.
            setParameters(GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE)
        }
    }
    /**
     * Deferred with lazy, so stateHandler is queried only when a state is first read; callers cast
     * the value to the concrete state type at each use.
     */
    private val editorShowStateObservable = lazy { stateHandler.getState(EditorShowState::class.java) }
    private val focusSettingsObservable = lazy { stateHandler.getState(FocusSettings::class.java) }
    private val transformSettingsObservable = lazy { stateHandler.getState(TransformSettings::class.java) }
    /**
     * Scratch buffer for two points in the order x0, y0, x1, y1, shared by drawLinearBlur and the
     * MIRRORED branch and overwritten on every use.
     */
    private val mappedPoints = FloatArray(4)

    /**
     * Obtained once and kept: doOperation overwrites it with the editor crop rect on each call,
     * and the blur programs receive it as the second rectangle in setup.
     */
    private val regionRect = MultiRect.obtain()

    /**
     * Renders the linear blur into frameBufferTexture in two passes, source levels into pre-step
     * levels and then pre-step levels into the frame buffer. It needs doOperation to have filled
     * sourceVirtualMipMapTexture and sized the frame buffer first. The parameter regionRect is the
     * chunk region and shadows the field of the same name, which is reached as this.regionRect.
     */
    fun drawLinearBlur(radius: Float, regionRect: MultiRect, scaleContext: TransformedVector) {
        val cx = scaleContext.destinationPositionX
        val cy = scaleContext.destinationPositionY
        val angle = scaleContext.destinationRotation
        // Gradient length in destination units, taken as destinationHeight minus destinationWidth;
        // 150 and 50 put the end point 100 units from the centre.
        val gradientSize = scaleContext.destinationHeight - scaleContext.destinationWidth

        // Before rotation the line runs from the centre straight up by gradientSize: centre (500,
        // 400) and gradient 100 give (500, 400) and (500, 300).
        mappedPoints[0] = cx + 0
        mappedPoints[1] = cy + 0
        mappedPoints[2] = cx + 0
        mappedPoints[3] = cy + -gradientSize

        val tmpTransform = Transformation2.obtain()
        // Rotating about the centre keeps the start point fixed and swings only the end point to
        // the focus angle.
        tmpTransform.setRotate(angle, cx, cy)
        tmpTransform.mapPoints(mappedPoints)
        // Returned to the pool as soon as the points are mapped; mappedPoints already holds the
        // result.
        tmpTransform.recycle()

        // The shader is set up to choose among as many textures as the source has levels, so this
        // must follow doOperation's setup of the source levels.
        linearBlurProgram.configureShader(
            textureType = GlVirtualMipMapTexture.VirtualTextureType.TEXTURE_CHOICE,
            textureCount = sourceVirtualMipMapTextureAccessor.levelCount()
        )
        val currentProgram = linearBlurProgram
        currentProgram.use()

        val textureWidth = sourceVirtualMipMapTextureAccessor.width
        val textureHeight = sourceVirtualMipMapTextureAccessor.height

        // Passes the chunk region (the parameter) and the crop rect (the field) together with the
        // source size.
        currentProgram.setup(regionRect, this.regionRect, textureWidth, textureHeight)

        val imageWidth = sourceVirtualMipMapTextureAccessor.width.toFloat()
        val imageHeight = sourceVirtualMipMapTextureAccessor.height.toFloat()

        currentProgram.setImageSize(imageWidth, imageHeight)

        // The program converts the radius from doOperation into pixels itself.
        val pixelRadius = currentProgram.radiusToPixels(radius)
        currentProgram.setBlurRadius(pixelRadius)

        // Start and end are the rotated points, in the same destination coordinates as the centre.
        currentProgram.setStartPosition(mappedPoints[0], mappedPoints[1])
        currentProgram.setEndPosition(mappedPoints[2], mappedPoints[3])

        // Pre-step levels reuse the source border and mip shift
        val baseOffset = sourceVirtualMipMapTextureAccessor.baseOffset
        val mipShift = sourceVirtualMipMapTextureAccessor.mipShift
        preStepVirtualMipMapTextureAccessor.baseOffset = baseOffset
        preStepVirtualMipMapTextureAccessor.mipShift = mipShift
        // Longest side plus the border scaled by 2^mipShift: 1000x800 with mipShift 4 and
        // baseOffset 5 gives 1000 + 16 * 5 = 1080.
        val maxSize = (Math.max(textureWidth, textureHeight) + (1 shl mipShift) * baseOffset).toDouble()
        // The GL maximum texture size is queried only while the cached value on GlTexture is still
        // 0; the query needs a current GL context, and usableTextureSize is further capped by
        // textureSizeLimit.
        if (GlTexture.maxTextureSize == 0) {
            val sizeResult = IntArray(1)
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, sizeResult, 0)
            GlTexture.maxTextureSize = sizeResult[0]
            GlTexture.usableTextureSize = Math.min(GlTexture.maxTextureSize, GlTexture.textureSizeLimit)
        }
        // One level plus ceil(log2(maxSize / (maxTextureSize / 2))), kept between 1 and 8. With a
        // 4096 limit, maxSize 1080 gives a ratio below 1 and thus 1 level; maxSize 5000 gives
        // 2.44, ceil(1.29) = 2, so 3 levels.
        preStepVirtualMipMapTextureAccessor.levelLimit =
            Math.min(8, ceil(log2(Math.max(maxSize / (GlTexture.maxTextureSize / 2.0), 1.0))).toInt() + 1)
        preStepVirtualMipMapTextureAccessor.width = textureWidth
        preStepVirtualMipMapTextureAccessor.height = textureHeight

        // True when the mip shift asks for more halvings than there are levels; only then does the
        // final level get the wider border computed below.
        val extraLevelNeeded = mipShift > preStepVirtualMipMapTextureAccessor.levelCount()

        val maxLevels = preStepVirtualMipMapTextureAccessor.levelCount()

        // Level i is drawn at 1/2^i of the texture size plus a border of levelOffset pixels on
        // every side.
        for (i in 0 until maxLevels) {
            val div = 1 shl i
            val last = extraLevelNeeded && i == (preStepVirtualMipMapTextureAccessor.levelCount() - 1)
            // Ordinary levels keep baseOffset; the final extra level scales it by 2^(mipShift -
            // i), so mipShift 4, baseOffset 5 and i 2 give 4 * 5 = 20.
            val levelOffset = if (last) (1 shl (mipShift - i)) * baseOffset else baseOffset

            val offset = levelOffset * 2
            // Downscaled side plus both borders, never below 1: width 1000 at i 1 with offset 10
            // gives 500 + 10 = 510.
            val sampleWidth = Math.max(textureWidth / div + offset, 1)
            val sampleHeight = Math.max(textureHeight / div + offset, 1)

            // Four ints per level at index i*4: sample width, sample height, border on one side,
            // border on both sides.
            val levelRects = preStepVirtualMipMapTextureAccessor.levelRects
            levelRects[i * 4] = sampleWidth
            levelRects[i * 4 + 1] = sampleHeight
            levelRects[i * 4 + 2] = levelOffset
            levelRects[i * 4 + 3] = offset

            val buffer = preStepVirtualMipMapTextureAccessor.levelBuffers[i]
            // A single level gets trilinear mipmap filtering, the final extra level
            // mipmap-nearest, and every other level plain linear.
            if (maxLevels == 1) {
                GlTexture.setMinFilter(buffer, GLES20.GL_LINEAR_MIPMAP_LINEAR)
            } else if (last) {
                GlTexture.setMinFilter(buffer, GLES20.GL_LINEAR_MIPMAP_NEAREST)
            } else {
                GlTexture.setMinFilter(buffer, GLES20.GL_LINEAR)
            }

            // Resized before binding so the render target matches this level's padded size.
            buffer.setSize(sampleWidth, sampleHeight)

            try {
                // Binds this level as render target; the finally block always unbinds it, even
                // when a draw throws.
                buffer.use(0, true)

                // Pooled request holding this level's geometry; recycled after the draw.
                val rect = GlVirtualMipMapTexture.VirtualRegionRequest.obtain()
                rect.width = sampleWidth
                rect.height = sampleHeight
                // Border in full-resolution pixels: a level downscaled by div needs levelOffset *
                // div, e.g. 5 * 4 = 20.
                val regionOffset = levelOffset * div
                rect.left = regionOffset
                rect.top = regionOffset
                rect.right = regionOffset
                rect.bottom = regionOffset
                rect.level = div
                // Border as a fraction of the sample size, e.g. 5 / 510 ≈ 0.0098, the form the
                // offset uniform takes.
                rect.offsetY = levelOffset.toFloat() / sampleHeight
                rect.offsetX = levelOffset.toFloat() / sampleWidth
                rect.endOffsetX = rect.offsetX
                rect.endOffsetY = rect.offsetY

                // Uniform locations are looked up by name only while the cached value on the
                // program is still -1.
                if (currentProgram.offsetLoc == -1) {
                    currentProgram.offsetLoc = currentProgram.location("offset")
                }

                // First pass: the same border fraction is given for start and end of the offset
                // vector.
                GLES20.glUniform4f(
                    currentProgram.offsetLoc, rect.offsetX, rect.offsetY, rect.offsetX, rect.offsetY
                )

                if (currentProgram.deltaLoc == -1) {
                    currentProgram.deltaLoc = currentProgram.location("u_delta")
                }
                // u_delta is (0.5, 0.5) when drawing into the pre-step levels and (-0.5, 0.5) in
                // the final pass; apart from offset and the bound image, it is the only uniform
                // that differs between the passes.
                GLES20.glUniform2f(currentProgram.deltaLoc,
                    0.5f, 0.5f
                )

                // Reads from the source levels that doOperation filled.
                currentProgram.bindImage(sourceVirtualMipMapTextureAccessor)

                currentProgram.draw()
                rect.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                buffer.unuse()
            }
        }

        val levelRects = preStepVirtualMipMapTextureAccessor.levelRects
        // Slots from levelCount up to 8 copy the last real level, so all eight entries of
        // levelRects hold a usable rectangle.
        for (i in preStepVirtualMipMapTextureAccessor.levelCount() until 8) {
            val lastIndex = (preStepVirtualMipMapTextureAccessor.levelCount() - 1) * 4
            levelRects[i * 4] = levelRects[lastIndex]
            levelRects[i * 4 + 1] = levelRects[lastIndex + 1]
            levelRects[i * 4 + 2] = levelRects[lastIndex + 2]
            levelRects[i * 4 + 3] = levelRects[lastIndex + 3]
        }

        // Second-pass target: the frame buffer that doOperation sized and will return.
        val buffer = frameBufferTextureAccessor

        try {
            buffer.use(0, true)

            if (currentProgram.offsetLoc == -1) {
                currentProgram.offsetLoc = currentProgram.location("offset")
            }

            // Offset is zero because the frame buffer is sized to the image with no border.
            GLES20.glUniform4f(
                currentProgram.offsetLoc, 0f, 0f, 0f, 0f
            )

            if (currentProgram.deltaLoc == -1) {
                currentProgram.deltaLoc = currentProgram.location("u_delta")
            }
            // Second-pass value of u_delta, differing from the first pass only in the sign of x.
            GLES20.glUniform2f(currentProgram.deltaLoc,
                -0.5f, 0.5f
            )

            // Reads the pre-step levels written by the loop above, so this pass has to come after
            // it.
            currentProgram.bindImage(preStepVirtualMipMapTextureAccessor)

            currentProgram.draw()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            buffer.unuse()
        }
    }

    /**
     * Same two-pass scheme as drawLinearBlur, but the program gets the focus centre plus an inner
     * radius and a gradient size instead of a line. It depends on the same prior setup in
     * doOperation and also uses the field regionRect for the crop rect.
     */
    fun drawRadialBlur(radius: Float, regionRect: MultiRect, scaleContext: TransformedVector) {
        val cx = scaleContext.destinationPositionX
        val cy = scaleContext.destinationPositionY
        // destinationWidth is taken as the inner radius and destinationHeight minus it as the
        // gradient size: 50 and 150 give inner radius 50 and gradient 100.
        val innerRadius = scaleContext.destinationWidth
        val radiusGradientSize = scaleContext.destinationHeight - scaleContext.destinationWidth

        radialBlurProgram.configureShader(
            textureType = GlVirtualMipMapTexture.VirtualTextureType.TEXTURE_CHOICE,
            textureCount = sourceVirtualMipMapTextureAccessor.levelCount()
        )
        val currentProgram = radialBlurProgram
        currentProgram.use()

        val textureWidth = sourceVirtualMipMapTextureAccessor.width
        val textureHeight = sourceVirtualMipMapTextureAccessor.height

        currentProgram.setup(regionRect, this.regionRect, textureWidth, textureHeight)

        val imageWidth = sourceVirtualMipMapTextureAccessor.width.toFloat()
        val imageHeight = sourceVirtualMipMapTextureAccessor.height.toFloat()

        currentProgram.setImageSize(imageWidth, imageHeight)

        val pixelRadius = currentProgram.radiusToPixels(radius)
        currentProgram.setBlurRadius(pixelRadius)

        // Both sizes go through sizeToPixels, whereas the blur radius above uses radiusToPixels.
        currentProgram.setInnerRadius(currentProgram.sizeToPixels(innerRadius))
        currentProgram.setGradientSize(currentProgram.sizeToPixels(radiusGradientSize))

        // No end position is set in this mode, only the centre.
        currentProgram.setStartPosition(cx, cy)

        val baseOffset = sourceVirtualMipMapTextureAccessor.baseOffset
        val mipShift = sourceVirtualMipMapTextureAccessor.mipShift
        preStepVirtualMipMapTextureAccessor.baseOffset = baseOffset
        preStepVirtualMipMapTextureAccessor.mipShift = mipShift
        // Same padded-size rule as for the source: longest side plus baseOffset times 2^mipShift.
        val maxSize = (Math.max(textureWidth, textureHeight) + (1 shl mipShift) * baseOffset).toDouble()
        if (GlTexture.maxTextureSize == 0) {
            val sizeResult = IntArray(1)
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, sizeResult, 0)
            GlTexture.maxTextureSize = sizeResult[0]
            GlTexture.usableTextureSize = Math.min(GlTexture.maxTextureSize, GlTexture.textureSizeLimit)
        }
        // Level limit between 1 and 8, computed as for the source texture.
        preStepVirtualMipMapTextureAccessor.levelLimit =
            Math.min(8, ceil(log2(Math.max(maxSize / (GlTexture.maxTextureSize / 2.0), 1.0))).toInt() + 1)
        preStepVirtualMipMapTextureAccessor.width = textureWidth
        preStepVirtualMipMapTextureAccessor.height = textureHeight

        // Decides whether the final pre-step level needs the scaled border.
        val extraLevelNeeded = mipShift > preStepVirtualMipMapTextureAccessor.levelCount()

        val maxLevels = preStepVirtualMipMapTextureAccessor.levelCount()

        for (i in 0 until maxLevels) {
            val div = 1 shl i
            val last = extraLevelNeeded && i == (preStepVirtualMipMapTextureAccessor.levelCount() - 1)
            // 2^(mipShift - i) * baseOffset on the final extra level, baseOffset elsewhere.
            val levelOffset = if (last) (1 shl (mipShift - i)) * baseOffset else baseOffset

            val offset = levelOffset * 2
            val sampleWidth = Math.max(textureWidth / div + offset, 1)
            val sampleHeight = Math.max(textureHeight / div + offset, 1)

            val levelRects = preStepVirtualMipMapTextureAccessor.levelRects
            levelRects[i * 4] = sampleWidth
            levelRects[i * 4 + 1] = sampleHeight
            levelRects[i * 4 + 2] = levelOffset
            levelRects[i * 4 + 3] = offset

            // Filter choice by level count and position, as in the source levels.
            val buffer = preStepVirtualMipMapTextureAccessor.levelBuffers[i]
            if (maxLevels == 1) {
                GlTexture.setMinFilter(buffer, GLES20.GL_LINEAR_MIPMAP_LINEAR)
            } else if (last) {
                GlTexture.setMinFilter(buffer, GLES20.GL_LINEAR_MIPMAP_NEAREST)
            } else {
                GlTexture.setMinFilter(buffer, GLES20.GL_LINEAR)
            }

            buffer.setSize(sampleWidth, sampleHeight)

            try {
                buffer.use(0, true)

                val rect = GlVirtualMipMapTexture.VirtualRegionRequest.obtain()
                rect.width = sampleWidth
                rect.height = sampleHeight
                // Converts the level's border back to full-resolution pixels.
                val regionOffset = levelOffset * div
                rect.left = regionOffset
                rect.top = regionOffset
                rect.right = regionOffset
                rect.bottom = regionOffset
                rect.level = div
                rect.offsetY = levelOffset.toFloat() / sampleHeight
                rect.offsetX = levelOffset.toFloat() / sampleWidth
                rect.endOffsetX = rect.offsetX
                rect.endOffsetY = rect.offsetY

                if (currentProgram.offsetLoc == -1) {
                    currentProgram.offsetLoc = currentProgram.location("offset")
                }

                GLES20.glUniform4f(
                    currentProgram.offsetLoc, rect.offsetX, rect.offsetY, rect.offsetX, rect.offsetY
                )

                // Here the source is bound before u_delta is set; both are in place before draw.
                currentProgram.bindImage(sourceVirtualMipMapTextureAccessor)

                if (currentProgram.deltaLoc == -1) {
                    currentProgram.deltaLoc = currentProgram.location("u_delta")
                }
                GLES20.glUniform2f(currentProgram.deltaLoc,
                    0.5f, 0.5f
                )

                currentProgram.draw()
                rect.recycle()
            } catch (e: Exception) {
                // Logged and skipped; the remaining levels are still drawn.
                e.printStackTrace()
            } finally {
                buffer.unuse()
            }
        }

        // Pads unused slots with the last level's rectangle up to eight.
        val levelRects = preStepVirtualMipMapTextureAccessor.levelRects
        for (i in preStepVirtualMipMapTextureAccessor.levelCount() until 8) {
            val lastIndex = (preStepVirtualMipMapTextureAccessor.levelCount() - 1) * 4
            levelRects[i * 4] = levelRects[lastIndex]
            levelRects[i * 4 + 1] = levelRects[lastIndex + 1]
            levelRects[i * 4 + 2] = levelRects[lastIndex + 2]
            levelRects[i * 4 + 3] = levelRects[lastIndex + 3]
        }

        // Final pass writes into the returned frame buffer.
        val buffer = frameBufferTextureAccessor

        try {
            buffer.use(0, true)

            if (currentProgram.offsetLoc == -1) {
                currentProgram.offsetLoc = currentProgram.location("offset")
            }

            GLES20.glUniform4f(
                currentProgram.offsetLoc, 0f, 0f, 0f, 0f
            )

            // Reads the pre-step levels filled above.
            currentProgram.bindImage(preStepVirtualMipMapTextureAccessor)

            if (currentProgram.deltaLoc == -1) {
                currentProgram.deltaLoc = currentProgram.location("u_delta")
            }
            // Final-pass value of u_delta.
            GLES20.glUniform2f(currentProgram.deltaLoc,
                -0.5f, 0.5f
            )

            currentProgram.draw()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            buffer.unuse()
        }
    }

    /**
     * Produces the output texture for one request. NO_FOCUS returns the source texture directly;
     * every other mode builds the padded source levels, maps the focus geometry onto the crop
     * rect, runs the matching blur and returns frameBufferTexture.
     */
    override fun doOperation(requested: RoxLayerModel): GlTexture? {
        val blurMode = focusSettings.focusMode

        // NO_FOCUS does no GL work here: a pooled sub-request copied from the input fetches the
        // source, and is recycled before its texture is returned.
        if (blurMode == FocusSettings.MODE.NO_FOCUS) {
            val subRequest = Request2.requestPool.obtainFrom(requested)
            val srcTextureUUID = requestSourceAsTexture(subRequest)
            subRequest.recycle()
            return srcTextureUUID
        }

        // Reused for every source level below, each time with a new region and sample scale, and
        // recycled after the loop.
        val request = Request2.requestPool.obtainFrom(requested)

        // regionRect is set to the visible image region before the radius is derived from it.
        regionRect.set((editorShowStateObservable.value as EditorShowState).getCropRect())
        // Shortest crop side divided by the request scale: crop 2000x1500 at scale 1 gives 1500.
        val screenScale = regionRect.let { rect ->
            Math.min(rect.width(), rect.height()) / requested.scale
        }

        // 1500 / 20 = 75.
        val radius = screenScale / 20f

        var maxRadius = radius
        // Halvings needed to bring the radius down to about 5: ceil(log2(75 / 5)) = ceil(3.91) =
        // 4.
        var log2 = ceil(log2(maxRadius / 5)).toInt()

        // Reset to 1 here and replaced by the region-to-pixel ratio further down.
        sourceVirtualMipMapTextureAccessor.scaleX = 1f
        sourceVirtualMipMapTextureAccessor.scaleY = 1f

        val requestedWidth = requested.width
        val requestedHeight = requested.height
        val sourceRegion = requested.chunkData
        // A ready request uses mipShift 1 and no border; otherwise the radius-based shift and a
        // 5-pixel border per side.
        val mipShift = if (requested.isReady) 1 else log2
        val baseOffset = if (requested.isReady) 0 else 5

        sourceVirtualMipMapTextureAccessor.baseOffset = baseOffset
        sourceVirtualMipMapTextureAccessor.mipShift = mipShift
        // With mipShift 4 and width 1000, maxSize is 1000 + 16 * 5 = 1080; for a ready request it
        // is just the longer side.
        val maxSize = (Math.max(requestedWidth, requestedHeight) + (1 shl mipShift) * baseOffset).toDouble()
        if (GlTexture.maxTextureSize == 0) {
            val sizeResult = IntArray(1)
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, sizeResult, 0)
            GlTexture.maxTextureSize = sizeResult[0]
            GlTexture.usableTextureSize = Math.min(GlTexture.maxTextureSize, GlTexture.textureSizeLimit)
        }
        // Between 1 and 8 levels, from maxSize against half the GL maximum texture size.
        sourceVirtualMipMapTextureAccessor.levelLimit =
            Math.min(8, ceil(log2(Math.max(maxSize / (GlTexture.maxTextureSize / 2.0), 1.0))).toInt() + 1)
        sourceVirtualMipMapTextureAccessor.width = requestedWidth
        sourceVirtualMipMapTextureAccessor.height = requestedHeight

        // When true, only the final source level gets the border scaled by the remaining shift.
        val extraLevelNeeded = mipShift > sourceVirtualMipMapTextureAccessor.levelCount()

        // Chunk-region units per requested pixel, used to grow the region by the border; region
        // width 2000 over 1000 pixels gives 2.
        sourceVirtualMipMapTextureAccessor.scaleX = sourceRegion.width() / requestedWidth
        sourceVirtualMipMapTextureAccessor.scaleY = sourceRegion.height() / requestedHeight

        val maxLevels = sourceVirtualMipMapTextureAccessor.levelCount()

        // Each source level requests the source at 1/div scale over the chunk region grown by the
        // border, then draws that texture into the level buffer.
        for (i in 0 until maxLevels) {
            val div = 1 shl i
            val last = extraLevelNeeded && i == (sourceVirtualMipMapTextureAccessor.levelCount() - 1)
            // Final extra level: border 2^(mipShift - i) * baseOffset; other levels: baseOffset.
            val levelOffset = if (last) (1 shl (mipShift - i)) * baseOffset else baseOffset

            val offset = levelOffset * 2
            // Downscaled side plus both borders, at least 1 pixel.
            val sampleWidth = Math.max(requestedWidth / div + offset, 1)
            val sampleHeight = Math.max(requestedHeight / div + offset, 1)

            val levelRects = sourceVirtualMipMapTextureAccessor.levelRects
            levelRects[i * 4] = sampleWidth
            levelRects[i * 4 + 1] = sampleHeight
            levelRects[i * 4 + 2] = levelOffset
            levelRects[i * 4 + 3] = offset

            val buffer = sourceVirtualMipMapTextureAccessor.levelBuffers[i]
            // Trilinear for a single level, mipmap-nearest for the final extra level, linear
            // otherwise.
            if (maxLevels == 1) {
                GlTexture.setMinFilter(buffer, GLES20.GL_LINEAR_MIPMAP_LINEAR)
            } else if (last) {
                GlTexture.setMinFilter(buffer, GLES20.GL_LINEAR_MIPMAP_NEAREST)
            } else {
                GlTexture.setMinFilter(buffer, GLES20.GL_LINEAR)
            }

            buffer.setSize(sampleWidth, sampleHeight)

            try {
                buffer.use(0, true)

                val rect = GlVirtualMipMapTexture.VirtualRegionRequest.obtain()
                rect.width = sampleWidth
                rect.height = sampleHeight
                // Border in full-resolution pixels, e.g. 5 * 4 = 20 at level 2.
                val regionOffset = levelOffset * div
                rect.left = regionOffset
                rect.top = regionOffset
                rect.right = regionOffset
                rect.bottom = regionOffset
                rect.level = div
                rect.offsetY = levelOffset.toFloat() / sampleHeight
                rect.offsetX = levelOffset.toFloat() / sampleWidth
                rect.endOffsetX = rect.offsetX
                rect.endOffsetY = rect.offsetY
                // Starts from a copy of the chunk region and grows each side by regionOffset times
                // the scale, so the request covers the border as well as the chunk.
                rect.region.copyFrom(sourceRegion)
                rect.region.expandBy(
                    rect.top * sourceVirtualMipMapTextureAccessor.scaleX,
                    rect.left * sourceVirtualMipMapTextureAccessor.scaleY,
                    rect.right * sourceVirtualMipMapTextureAccessor.scaleX,
                    rect.bottom * sourceVirtualMipMapTextureAccessor.scaleY
                )
                request.setRegion(rect.region)
                // Sample scale equals div (1, 2, 4, ...), matching the level's downscaled size.
                request.sampleScale = rect.level.toFloat()
                val drawTextureUuid = requestSourceAsTexture(request)

                // Draws the fetched texture over the whole level buffer with the texture's own
                // image program, then disables the shape again.
                sourceVirtualMipMapTextureAccessor.rect.enable(sourceVirtualMipMapTextureAccessor.imageProgram)
                sourceVirtualMipMapTextureAccessor.imageProgram.bindImage(drawTextureUuid)
                sourceVirtualMipMapTextureAccessor.rect.draw()

                sourceVirtualMipMapTextureAccessor.rect.disable()
                rect.recycle()
            } catch (e: Exception) {
                // A failed level is logged; the finally block still releases the buffer.
                e.printStackTrace()
            } finally {
                buffer.unuse()
            }
        }

        // Copies the last level into the unused slots up to eight.
        val levelRects = sourceVirtualMipMapTextureAccessor.levelRects
        for (i in sourceVirtualMipMapTextureAccessor.levelCount() until 8) {
            val lastIndex = (sourceVirtualMipMapTextureAccessor.levelCount() - 1) * 4
            levelRects[i * 4] = levelRects[lastIndex]
            levelRects[i * 4 + 1] = levelRects[lastIndex + 1]
            levelRects[i * 4 + 2] = levelRects[lastIndex + 2]
            levelRects[i * 4 + 3] = levelRects[lastIndex + 3]
        }

        // Recycled only after all levels, since each one reused it.
        request.recycle()

        // The output has the requested size with no border.
        frameBufferTextureAccessor.setSize(
            sourceVirtualMipMapTextureAccessor.width,
            sourceVirtualMipMapTextureAccessor.height
        )

        // screenRegion is the same MultiRect as the field regionRect, refreshed with the crop
        // rect.
        val screenRegion = regionRect
        screenRegion.set((editorShowStateObservable.value as EditorShowState).getCropRect())

        // Pooled vector sized to the crop rect; it is recycled on both return paths below.
        val displayTransform = TransformedVector.obtain()
        val tmpTransform = (transformSettingsObservable.value as TransformSettings).transformation
        displayTransform.setTransformation(tmpTransform, screenRegion.width().toDouble(), screenRegion.height().toDouble())
        // Recycled right after setTransformation has used it.
        tmpTransform.recycle()

        // The draw code then reads destinationPositionX/Y, destinationWidth, destinationHeight and
        // destinationRotation from this vector.
        displayTransform.setSourcePositionScaledWithRotation(
            focusSettings.focusX,
            focusSettings.focusY,
            focusSettings.focusInnerRadius,
            focusSettings.focusOuterRadius,
            focusSettings.focusAngle.toFloat()
        )

        // maxRadius is now taken from the crop alone, without requested.scale: 1500 / 20 = 75.
        maxRadius = Math.min(screenRegion.width(), screenRegion.height()) / 20f
        // Intensity scales it and 1 is added, so intensity 0 still yields 1; intensity 0.5 gives
        // 75 * 0.5 + 1 = 38.5.
        val gradientRadius = maxRadius * focusSettings.intensity.toFloat() + 1

        // Every mode writes into frameBufferTexture; LINEAR returns from its own branch, the
        // others fall through to the shared return.
        when (blurMode) {
            FocusSettings.MODE.RADIAL -> {
                // requested.chunkData is passed as the region parameter.
                drawRadialBlur(gradientRadius, requested.chunkData, displayTransform)
            }
            FocusSettings.MODE.LINEAR -> {
                drawLinearBlur(gradientRadius, requested.chunkData, displayTransform)
                // LINEAR recycles the vector itself because it returns before the shared recycle
                // at the end.
                displayTransform.recycle()
                return frameBufferTextureAccessor
            }
            FocusSettings.MODE.MIRRORED -> {
                // Inline form of the two-pass scheme, combining a line with an inner radius and
                // gradient size.
                val region = requested.chunkData

                val cx = displayTransform.destinationPositionX
                val cy = displayTransform.destinationPositionY
                val angle = displayTransform.destinationRotation
                val innerRadius = displayTransform.destinationWidth
                val radiusGradientSize = displayTransform.destinationHeight - displayTransform.destinationWidth

                // Horizontal segment 2000 units long centred on the focus point: centre (500, 400)
                // gives (-500, 400) and (1500, 400) before rotation.
                mappedPoints[0] = cx + -1000
                mappedPoints[1] = cy + 0
                mappedPoints[2] = cx + 1000
                mappedPoints[3] = cy + 0

                @Suppress("LocalVariableName")
                val tmp_transform = Transformation2.obtain()
                // Rotation about the centre tilts the segment to the focus angle while the centre
                // stays on it.
                tmp_transform.setRotate(angle, cx, cy)
                tmp_transform.mapPoints(mappedPoints)
                tmp_transform.recycle()

                mirroredBlurProgram.configureShader(
                    textureType = GlVirtualMipMapTexture.VirtualTextureType.TEXTURE_CHOICE,
                    textureCount = sourceVirtualMipMapTextureAccessor.levelCount()
                )
                val currentProgram = mirroredBlurProgram
                currentProgram.use()

                val textureWidth = sourceVirtualMipMapTextureAccessor.width
                val textureHeight = sourceVirtualMipMapTextureAccessor.height

                // The field regionRect holds the crop rect at this point.
                currentProgram.setup(region, regionRect, textureWidth, textureHeight)

                val imageWidth = sourceVirtualMipMapTextureAccessor.width.toFloat()
                val imageHeight = sourceVirtualMipMapTextureAccessor.height.toFloat()

                currentProgram.setImageSize(imageWidth, imageHeight)

                val pixelRadius = currentProgram.radiusToPixels(gradientRadius)
                currentProgram.setBlurRadius(pixelRadius)

                // Inner radius and gradient size from the same destination values as in
                // drawRadialBlur.
                currentProgram.setInnerRadius(currentProgram.sizeToPixels(innerRadius))
                currentProgram.setGradientSize(currentProgram.sizeToPixels(radiusGradientSize))
                currentProgram.setStartPosition(mappedPoints[0], mappedPoints[1])
                currentProgram.setEndPosition(mappedPoints[2], mappedPoints[3])

                // The pre-step levels take the border and shift from the source levels.
                val stepBaseOffset = sourceVirtualMipMapTextureAccessor.baseOffset
                val stepMipShift = sourceVirtualMipMapTextureAccessor.mipShift
                preStepVirtualMipMapTextureAccessor.baseOffset = stepBaseOffset
                preStepVirtualMipMapTextureAccessor.mipShift = stepMipShift
                // Padded size for the pre-step level limit.
                val stepMaxSize = (Math.max(textureWidth, textureHeight) + (1 shl stepMipShift) * stepBaseOffset).toDouble()
                if (GlTexture.maxTextureSize == 0) {
                    val sizeResult = IntArray(1)
                    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, sizeResult, 0)
                    GlTexture.maxTextureSize = sizeResult[0]
                    GlTexture.usableTextureSize = Math.min(GlTexture.maxTextureSize, GlTexture.textureSizeLimit)
                }
                // 1 to 8 levels, as for the source.
                preStepVirtualMipMapTextureAccessor.levelLimit =
                    Math.min(8, ceil(log2(Math.max(stepMaxSize / (GlTexture.maxTextureSize / 2.0), 1.0))).toInt() + 1)
                preStepVirtualMipMapTextureAccessor.width = textureWidth
                preStepVirtualMipMapTextureAccessor.height = textureHeight

                val stepExtraLevelNeeded = stepMipShift > preStepVirtualMipMapTextureAccessor.levelCount()

                val stepMaxLevels = preStepVirtualMipMapTextureAccessor.levelCount()

                // First pass: draws each source level through the mirrored program into the
                // matching pre-step level.
                for (i in 0 until stepMaxLevels) {
                    val div = 1 shl i
                    val last = stepExtraLevelNeeded && i == (preStepVirtualMipMapTextureAccessor.levelCount() - 1)
                    // Scaled border only on the final extra level.
                    val levelOffset = if (last) (1 shl (stepMipShift - i)) * stepBaseOffset else stepBaseOffset

                    val offset = levelOffset * 2
                    val sampleWidth = Math.max(textureWidth / div + offset, 1)
                    val sampleHeight = Math.max(textureHeight / div + offset, 1)

                    val stepLevelRects = preStepVirtualMipMapTextureAccessor.levelRects
                    stepLevelRects[i * 4] = sampleWidth
                    stepLevelRects[i * 4 + 1] = sampleHeight
                    stepLevelRects[i * 4 + 2] = levelOffset
                    stepLevelRects[i * 4 + 3] = offset

                    val buffer = preStepVirtualMipMapTextureAccessor.levelBuffers[i]
                    // Same filter choice as the other level loops.
                    if (stepMaxLevels == 1) {
                        GlTexture.setMinFilter(buffer, GLES20.GL_LINEAR_MIPMAP_LINEAR)
                    } else if (last) {
                        GlTexture.setMinFilter(buffer, GLES20.GL_LINEAR_MIPMAP_NEAREST)
                    } else {
                        GlTexture.setMinFilter(buffer, GLES20.GL_LINEAR)
                    }

                    buffer.setSize(sampleWidth, sampleHeight)

                    try {
                        buffer.use(0, true)

                        val rect = GlVirtualMipMapTexture.VirtualRegionRequest.obtain()
                        rect.width = sampleWidth
                        rect.height = sampleHeight
                        // Level border in full-resolution pixels.
                        val regionOffset = levelOffset * div
                        rect.left = regionOffset
                        rect.top = regionOffset
                        rect.right = regionOffset
                        rect.bottom = regionOffset
                        rect.level = div
                        rect.offsetY = levelOffset.toFloat() / sampleHeight
                        rect.offsetX = levelOffset.toFloat() / sampleWidth
                        rect.endOffsetX = rect.offsetX
                        rect.endOffsetY = rect.offsetY

                        if (currentProgram.offsetLoc == -1) {
                            currentProgram.offsetLoc = currentProgram.location("offset")
                        }

                        // Border fraction of this level for both halves of the offset vector.
                        GLES20.glUniform4f(
                            currentProgram.offsetLoc, rect.offsetX, rect.offsetY, rect.offsetX, rect.offsetY
                        )

                        if (currentProgram.deltaLoc == -1) {
                            currentProgram.deltaLoc = currentProgram.location("u_delta")
                        }
                        // First-pass u_delta.
                        GLES20.glUniform2f(currentProgram.deltaLoc,
                            0.5f, 0.5f
                        )

                        // Source levels from doOperation as input.
                        currentProgram.bindImage(sourceVirtualMipMapTextureAccessor)

                        currentProgram.draw()
                        rect.recycle()
                    } catch (e: Exception) {
                        // Logged and skipped; the buffer is still released.
                        e.printStackTrace()
                    } finally {
                        buffer.unuse()
                    }
                }

                // Fills the slots above levelCount with the last level.
                val stepLevelRects = preStepVirtualMipMapTextureAccessor.levelRects
                for (i in preStepVirtualMipMapTextureAccessor.levelCount() until 8) {
                    val lastIndex = (preStepVirtualMipMapTextureAccessor.levelCount() - 1) * 4
                    stepLevelRects[i * 4] = stepLevelRects[lastIndex]
                    stepLevelRects[i * 4 + 1] = stepLevelRects[lastIndex + 1]
                    stepLevelRects[i * 4 + 2] = stepLevelRects[lastIndex + 2]
                    stepLevelRects[i * 4 + 3] = stepLevelRects[lastIndex + 3]
                }

                // Second pass into the returned frame buffer.
                val buffer = frameBufferTextureAccessor

                try {
                    buffer.use(0, true)

                    if (currentProgram.offsetLoc == -1) {
                        currentProgram.offsetLoc = currentProgram.location("offset")
                    }

                    // No border in the frame buffer, so zero offset.
                    GLES20.glUniform4f(
                        currentProgram.offsetLoc, 0f, 0f, 0f, 0f
                    )

                    if (currentProgram.deltaLoc == -1) {
                        currentProgram.deltaLoc = currentProgram.location("u_delta")
                    }
                    // Second-pass u_delta with negative x.
                    GLES20.glUniform2f(currentProgram.deltaLoc,
                        -0.5f, 0.5f
                    )

                    // Input is the pre-step levels just written.
                    currentProgram.bindImage(preStepVirtualMipMapTextureAccessor)

                    currentProgram.draw()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    buffer.unuse()
                }
            }
            // Same two passes with only image size and blur radius set; no focus position or size
            // is given to the program.
            FocusSettings.MODE.GAUSSIAN -> {
                val region = requested.chunkData
                gaussianBlurProgram.configureShader(
                    textureType = GlVirtualMipMapTexture.VirtualTextureType.TEXTURE_CHOICE,
                    textureCount = sourceVirtualMipMapTextureAccessor.levelCount()
                )
                val currentProgram = gaussianBlurProgram
                currentProgram.use()

                val textureWidth = sourceVirtualMipMapTextureAccessor.width
                val textureHeight = sourceVirtualMipMapTextureAccessor.height

                // The field regionRect still holds the crop rect.
                currentProgram.setup(region, regionRect, textureWidth, textureHeight)

                val imageWidth = sourceVirtualMipMapTextureAccessor.width.toFloat()
                val imageHeight = sourceVirtualMipMapTextureAccessor.height.toFloat()

                currentProgram.setImageSize(imageWidth, imageHeight)

                val pixelRadius = currentProgram.radiusToPixels(gradientRadius)
                currentProgram.setBlurRadius(pixelRadius)

                val stepBaseOffset = sourceVirtualMipMapTextureAccessor.baseOffset
                val stepMipShift = sourceVirtualMipMapTextureAccessor.mipShift
                preStepVirtualMipMapTextureAccessor.baseOffset = stepBaseOffset
                preStepVirtualMipMapTextureAccessor.mipShift = stepMipShift
                // Padded size for the pre-step levels.
                val stepMaxSize = (Math.max(textureWidth, textureHeight) + (1 shl stepMipShift) * stepBaseOffset).toDouble()
                if (GlTexture.maxTextureSize == 0) {
                    val sizeResult = IntArray(1)
                    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, sizeResult, 0)
                    GlTexture.maxTextureSize = sizeResult[0]
                    GlTexture.usableTextureSize = Math.min(GlTexture.maxTextureSize, GlTexture.textureSizeLimit)
                }
                preStepVirtualMipMapTextureAccessor.levelLimit =
                    Math.min(8, ceil(log2(Math.max(stepMaxSize / (GlTexture.maxTextureSize / 2.0), 1.0))).toInt() + 1)
                preStepVirtualMipMapTextureAccessor.width = textureWidth
                preStepVirtualMipMapTextureAccessor.height = textureHeight

                val stepExtraLevelNeeded = stepMipShift > preStepVirtualMipMapTextureAccessor.levelCount()

                val stepMaxLevels = preStepVirtualMipMapTextureAccessor.levelCount()

                // First pass into each pre-step level.
                for (i in 0 until stepMaxLevels) {
                    val div = 1 shl i
                    val last = stepExtraLevelNeeded && i == (preStepVirtualMipMapTextureAccessor.levelCount() - 1)
                    // The final extra level gets the border scaled by 2^(mipShift - i).
                    val levelOffset = if (last) (1 shl (stepMipShift - i)) * stepBaseOffset else stepBaseOffset

                    val offset = levelOffset * 2
                    val sampleWidth = Math.max(textureWidth / div + offset, 1)
                    // Padded size of this level, at least 1.
                    val sampleHeight = Math.max(textureHeight / div + offset, 1)

                    val stepLevelRects = preStepVirtualMipMapTextureAccessor.levelRects
                    stepLevelRects[i * 4] = sampleWidth
                    stepLevelRects[i * 4 + 1] = sampleHeight
                    stepLevelRects[i * 4 + 2] = levelOffset
                    stepLevelRects[i * 4 + 3] = offset

                    val buffer = preStepVirtualMipMapTextureAccessor.levelBuffers[i]
                    // Filter choice as in the other level loops.
                    if (stepMaxLevels == 1) {
                        GlTexture.setMinFilter(buffer, GLES20.GL_LINEAR_MIPMAP_LINEAR)
                    } else if (last) {
                        GlTexture.setMinFilter(buffer, GLES20.GL_LINEAR_MIPMAP_NEAREST)
                    } else {
                        GlTexture.setMinFilter(buffer, GLES20.GL_LINEAR)
                    }

                    buffer.setSize(sampleWidth, sampleHeight)

                    try {
                        buffer.use(0, true)

                        val rect = GlVirtualMipMapTexture.VirtualRegionRequest.obtain()
                        rect.width = sampleWidth
                        rect.height = sampleHeight
                        // Border converted to full-resolution pixels.
                        val regionOffset = levelOffset * div
                        rect.left = regionOffset
                        rect.top = regionOffset
                        rect.right = regionOffset
                        rect.bottom = regionOffset
                        rect.level = div
                        rect.offsetY = levelOffset.toFloat() / sampleHeight
                        rect.offsetX = levelOffset.toFloat() / sampleWidth
                        rect.endOffsetX = rect.offsetX
                        rect.endOffsetY = rect.offsetY

                        if (currentProgram.offsetLoc == -1) {
                            currentProgram.offsetLoc = currentProgram.location("offset")
                        }

                        // Border fraction for the offset uniform.
                        GLES20.glUniform4f(
                            currentProgram.offsetLoc, rect.offsetX, rect.offsetY, rect.offsetX, rect.offsetY
                        )

                        if (currentProgram.deltaLoc == -1) {
                            currentProgram.deltaLoc = currentProgram.location("u_delta")
                        }
                        // First-pass u_delta.
                        GLES20.glUniform2f(currentProgram.deltaLoc,
                            0.5f, 0.5f
                        )

                        // Source levels as input.
                        currentProgram.bindImage(sourceVirtualMipMapTextureAccessor)

                        currentProgram.draw()
                        rect.recycle()
                    } catch (e: Exception) {
                        // Logged and skipped; buffer still released.
                        e.printStackTrace()
                    } finally {
                        buffer.unuse()
                    }
                }

                // Pads unused slots with the last level up to eight.
                val stepLevelRects = preStepVirtualMipMapTextureAccessor.levelRects
                for (i in preStepVirtualMipMapTextureAccessor.levelCount() until 8) {
                    val lastIndex = (preStepVirtualMipMapTextureAccessor.levelCount() - 1) * 4
                    stepLevelRects[i * 4] = stepLevelRects[lastIndex]
                    stepLevelRects[i * 4 + 1] = stepLevelRects[lastIndex + 1]
                    stepLevelRects[i * 4 + 2] = stepLevelRects[lastIndex + 2]
                    stepLevelRects[i * 4 + 3] = stepLevelRects[lastIndex + 3]
                }

                // Final pass target.
                val buffer = frameBufferTextureAccessor

                try {
                    buffer.use(0, true)

                    if (currentProgram.offsetLoc == -1) {
                        currentProgram.offsetLoc = currentProgram.location("offset")
                    }

                    // Zero offset since the frame buffer has no border.
                    GLES20.glUniform4f(
                        currentProgram.offsetLoc, 0f, 0f, 0f, 0f
                    )
                    // Input is the pre-step levels.
                    currentProgram.bindImage(preStepVirtualMipMapTextureAccessor)

                    if (currentProgram.deltaLoc == -1) {
                        currentProgram.deltaLoc = currentProgram.location("u_delta")
                    }
                    // Final-pass u_delta.
                    GLES20.glUniform2f(currentProgram.deltaLoc,
                        -0.5f, 0.5f
                    )

                    // Writes the blurred result into the frame buffer.
                    currentProgram.draw()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    buffer.unuse()
                }
            }
            // NO_FOCUS returned at the top of this method, so this branch only completes the when
            // and throws if reached.
            FocusSettings.MODE.NO_FOCUS -> throw IllegalStateException()
        }

        // Recycles the vector for RADIAL, MIRRORED and GAUSSIAN before handing back the frame
        // buffer.
        displayTransform?.recycle()
        return frameBufferTextureAccessor
    }

    /**
     * Casts on every read; the first read triggers the stateHandler lookup.
     */
    private val focusSettings: FocusSettings
        get() {
            return focusSettingsObservable.value as FocusSettings
        }

    /**
     * Plain getters over the LazyGlObject-delegated fields, used throughout the draw code.
     */
    private val frameBufferTextureAccessor: GlFrameBufferTexture
        get() {
            return frameBufferTexture
        }

    private val preStepVirtualMipMapTextureAccessor: GlVirtualMipMapTexture
        get() {
            return preStepVirtualMipMapTexture
        }

    private val sourceVirtualMipMapTextureAccessor: GlVirtualMipMapTexture
        get() {
            return sourceVirtualMipMapTexture
        }
}
