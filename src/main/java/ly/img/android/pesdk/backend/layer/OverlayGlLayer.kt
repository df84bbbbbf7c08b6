package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.programs.GlProgramLayerDraw
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.SdkUtils
import ly.img.android.pesdk.backend.layer.base.BufferedGlLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Request2
import ly.img.android.pesdk.utils.BitmapConstants
import ly.img.android.pesdk.utils.TouchEventChunk

/**
 * This layer draws the overlay asset which is currently set in the [OverlaySettings]
 * with the selected intensity and blend mode.
 */
@SuppressLint("ViewConstructor")
class OverlayGlLayer(stateHandler: StateHandler, val settings: OverlaySettings) :
        BufferedGlLayer(stateHandler) {
    private val transformSettings = lazy {
        this.stateHandler.getStateModel(TransformSettings::class.java)
    }

    private val scissor by SetupInit(::GlClearScissor)
    private val layerRect by SetupInit(::GlLayerRect)
    private val overlayTexture by SetupInit(GlImageTexture.Companion::LINEAR)
    private val programLayerDraw by SetupInit(::GlProgramLayerDraw)
    @JvmField
    var bitmapLoaded = false

    init {
        isCanvasDirty = true
        isProgramDirty = true
        dirty = false
    }

    /**
     * No canvas drawing is needed.
     */
    override fun draw(canvas: Canvas) = Unit

    /**
     * This [OverlayGlLayer] handles no canvas copies.
     */
    override fun onBoundsChanged(rect: Rect) = Unit

    override fun isTouchable(): Boolean = false

    /**
     * This [OverlayGlLayer] does not react to any touch.
     */
    override fun onInputEvent(event: TouchEventChunk): Boolean = false

    /**
     * Dispatched events are ignored by this [OverlayGlLayer].
     */
    override fun onEventDispatched(event: TouchEventChunk) = Unit

    /** Requests a new render of the overlay (its settings changed). */
    fun renderOverlay() = scheduleUpdate()

    // We only check if we have a valid overlay
    override fun isReady2(): Boolean = OverlayAsset.NONE != settings.overlayAsset

    override fun draw(requested: Request2, texture: GlFrameBufferTexture?) {
        val rectList = RecycleHolder()
        val overlayAsset = settings.overlayAsset
        // If we have no valid asset we can skip here and just recycle the rects
        if (OverlayAsset.NONE != overlayAsset) {
            val cropRect = transformSettings.value.computeCropRectWith(requested.cropRect)

            // add cropRect to the recycle list
            // Each rect is added to the list so that the single recycle call at the end returns
            // both to the pool.
            rectList += cropRect

            // generate the rect of the overlay in crop space, covering the crop rect
            val sourceRect = overlayAsset.imageSource.getSize()
            val sourceWidth = sourceRect.width
            val sourceHeight = sourceRect.height
            val overlayRect = MultiRect.obtainWithBounds(0f, 0f, 0f, 0f)
            // Picks the axis that fits the crop exactly, so the overlay covers the crop without
            // distortion. Example: a 1000x500 source on a 400x400 crop gives ratio 2 >= 1, so
            // scale = 500/400 = 1.25 and the overlay is 800x400.
            val scale =
                    if (sourceWidth.toFloat() / sourceHeight < cropRect.aspect) sourceWidth / cropRect.width()
                    else sourceHeight / cropRect.height()
            overlayRect.top = cropRect.top
            overlayRect.left = cropRect.left
            // Right and bottom come from the source size divided by scale, anchored at the crop's
            // top-left, so any overflow lies to the right or below the crop.
            overlayRect.right = sourceWidth / scale + cropRect.left
            overlayRect.bottom = sourceHeight / scale + cropRect.top

            // add overlay rect to the recycle list
            rectList += overlayRect

            val targetRect = requested.region
            var drawRect = overlayRect
            // When requested.previewMode is false the bitmap is decoded only for the overlay part inside the
            // requested region, so it must be reloaded on every call and drawn over the whole
            // target rect.
            if (!requested.previewMode) {
                // The texture is decoded for the requested region, so it covers the whole region
                loadOverlayTexture(requested, overlayRect)
                drawRect = targetRect
            } else if (!bitmapLoaded) {
                loadOverlayTexture(requested, overlayRect)
            }

            // All calculations are done, start drawing into the scissored region.
            scissor.set(
                (cropRect.left - targetRect.left).toInt(), (cropRect.top - targetRect.top).toInt(),
                (cropRect.right - targetRect.left).toInt(), (cropRect.bottom - targetRect.top).toInt()
            )
            scissor.enable(targetRect.height().toInt(), false)
            layerRect.setVertexShape(drawRect, null, targetRect)
            layerRect.setTextureShape(drawRect, null, drawRect)

            val program = programLayerDraw
            program.useProgram()
            layerRect.bind(program)
            // Uniform locations are cached on the program; -1 means not yet looked up.
            if (program.imageLocation == -1) {
                program.imageLocation = program.getUniform("u_image")
            }
            overlayTexture.bindTexture(program.imageLocation, GLES20.GL_TEXTURE1)
            val alpha = settings.overlayIntensity
            if (program.alphaLocation == -1) {
                program.alphaLocation = program.getUniform("u_alpha")
            }
            GLES20.glUniform1f(program.alphaLocation, alpha)
            val blendMode = settings.blendMode
            if (program.blendModeLocation == -1) {
                program.blendModeLocation = program.getUniform("u_blendmode")
            }
            // A null blend mode falls back to ordinal 0.
            GLES20.glUniform1i(program.blendModeLocation, blendMode?.ordinal ?: 0)
            if (program.backgroundImageLocation == -1) {
                program.backgroundImageLocation = program.getUniform("u_backgroundImage")
            }
            // The background frame buffer texture is required here; a null texture throws.
            texture!!.bindTexture(program.backgroundImageLocation, GLES20.GL_TEXTURE0)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            layerRect.disable()

            // stop scissoring
            scissor.disable()
            scissor.disable()
        }
        // recycles all rects
        rectList.recycleAll()
    }

    private fun loadOverlayTexture(
            requested: Request2,
            overlayRect: MultiRect
    ) {
        val overlayAsset = settings.overlayAsset
        if (overlayAsset != OverlayAsset.NONE) {
            val source = overlayAsset.imageSource
            val bitmap: Bitmap = if (requested.previewMode) {
                // If decoding fails, a placeholder resource is used, and failing that a copy of a
                // fallback bitmap, so the texture never receives null.
                source.getBitmap(requested.width, requested.height, false)
                        ?: BitmapFactory.decodeResource(
                                SdkUtils.getAppResources(),
                                com.alrolio.android.R.drawable.imgly_broken_or_missing_file
                        )
                        ?: BitmapConstants.EMPTY_BITMAP.copy(Bitmap.Config.ARGB_8888, false)
            } else {
                source.getBitmap(overlayRect, requested.region) ?: BitmapConstants.EMPTY_BITMAP
            }
            overlayTexture.setBitmap(bitmap)
            bitmapLoaded = true
        }
    }
}
