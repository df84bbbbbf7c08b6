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
import ly.img.android.pesdk.backend.layer.base.GlLayerBase
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * This layer draws the overlay asset which is currently set in the [OverlaySettings]
 * with the selected intensity and blend mode.
 */
@SuppressLint("ViewConstructor")
class OverlayGlLayer(stateHandler: StateHandler, val settings: OverlaySettings) :
        ly.img.android.pesdk.backend.layer.base.h(stateHandler) {
    private val transformSettings = lazy {
        this.stateHandler.h(TransformSettings::class.java)
    }

    private val scissor by GlLayerBase.a(::GlClearScissor)
    private val layerRect by GlLayerBase.a(::GlLayerRect)
    private val overlayTexture by GlLayerBase.a(GlImageTexture.Companion::LINEAR)
    private val programLayerDraw by GlLayerBase.a(::GlProgramLayerDraw)
    private var bitmapLoaded = false

    init {
        m = true
        n = true
        c = false
    }

    /**
     * No canvas drawing is needed.
     */
    override fun e(canvas: Canvas) = Unit

    /**
     * This [OverlayGlLayer] handles no canvas copies.
     */
    override fun s(rect: Rect) = Unit

    override fun r(): Boolean = false

    /**
     * This [OverlayGlLayer] does not react to any touch.
     */
    override fun n(event: ly.img.android.pesdk.utils.J): Boolean = false

    /**
     * Dispatched events are ignored by this [OverlayGlLayer].
     */
    override fun q(event: ly.img.android.pesdk.utils.J) = Unit

    // We only check if we have a valid overlay
    override fun x(): Boolean = ly.img.android.pesdk.backend.model.config.h.d != settings.P()

    // The texture has to be loaded again after a new setup
    override fun t(): Boolean {
        super.t()
        // A new GL setup may have invalidated the texture, so the next draw must decode it again.
        bitmapLoaded = false
        return true
    }

    override fun y(requested: ly.img.android.pesdk.backend.operator.rox.models.a, texture: GlFrameBufferTexture?) {
        val rectPool = ly.img.android.pesdk.backend.model.chunk.e.d
        val rectList = rectPool.a()
        val overlayAsset = settings.P()
        // If we have no valid asset we can skip here and just recycle the rects
        if (ly.img.android.pesdk.backend.model.config.h.d != overlayAsset) {
            val cropRect = transformSettings.value.h0(requested.d)

            // add cropRect to the recycle list
            rectList.c.k(cropRect)
            // Each rect is chained onto the list before reuse so that the single recycle call at
            // the end returns both to the pool.
            rectList.c = cropRect

            // generate the rect of the overlay in crop space, covering the crop rect
            val sourceRect = overlayAsset.a.size
            val sourceWidth = sourceRect.a
            val sourceHeight = sourceRect.b
            val overlayRect = ly.img.android.pesdk.backend.model.chunk.b.J(0f, 0f, 0f, 0f)
            // Picks the axis that fits the crop exactly, so the overlay covers the crop without
            // distortion. Example: a 1000x500 source on a 400x400 crop gives ratio 2 >= 1, so
            // scale = 500/400 = 1.25 and the overlay is 800x400.
            val scale =
                    if (sourceWidth.toFloat() / sourceHeight < cropRect.z()) sourceWidth / cropRect.width()
                    else sourceHeight / cropRect.height()
            overlayRect.f0(cropRect.top)
            overlayRect.d0(cropRect.left)
            // Right and bottom come from the source size divided by scale, anchored at the crop's
            // top-left, so any overflow lies to the right or below the crop.
            overlayRect.e0(sourceWidth / scale + cropRect.left)
            overlayRect.W(sourceHeight / scale + cropRect.top)

            // add overlay rect to the recycle list
            rectList.c.k(overlayRect)
            rectList.c = overlayRect

            val targetRect = requested.c
            var drawRect = overlayRect
            // When requested.e is false the bitmap is decoded only for the overlay part inside the
            // requested region, so it must be reloaded on every call and drawn over the whole
            // target rect.
            if (!requested.e) {
                // The texture is decoded for the requested region, so it covers the whole region
                loadOverlayTexture(requested, overlayRect)
                drawRect = targetRect
            } else if (!bitmapLoaded) {
                loadOverlayTexture(requested, overlayRect)
            }

            // All calculations are done, start drawing into the scissored region.
            scissor.e(cropRect, targetRect)
            scissor.d()
            layerRect.i(drawRect, null, targetRect)
            layerRect.h(drawRect, null, targetRect)

            val program = programLayerDraw
            layerRect.e(program)
            // Uniform locations are cached on the program; -1 means not yet looked up.
            if (program.v == -1) {
                program.v = program.i("u_image")
            }
            overlayTexture.d(program.v, GLES20.GL_TEXTURE1)
            val alpha = settings.O()
            if (program.t == -1) {
                program.t = program.i("u_alpha")
            }
            GLES20.glUniform1f(program.t, alpha)
            val blendMode = settings.y.a(settings, OverlaySettings.A[1]) as BlendMode?
            if (program.u == -1) {
                program.u = program.i("u_blendmode")
            }
            // A null blend mode falls back to ordinal 0.
            GLES20.glUniform1i(program.u, blendMode?.ordinal ?: 0)
            if (program.s == -1) {
                program.s = program.i("u_backgroundImage")
            }
            // The background frame buffer texture is required here; a null texture throws.
            texture!!.d(program.s, GLES20.GL_TEXTURE0)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            layerRect.d()

            // stop scissoring
            scissor.c()
            scissor.c()
        }
        // recycles all rects
        rectList.recycle()
    }

    private fun loadOverlayTexture(
            requested: ly.img.android.pesdk.backend.operator.rox.models.a,
            overlayRect: ly.img.android.pesdk.backend.model.chunk.b
    ) {
        val overlayAsset = settings.P()
        if (overlayAsset != ly.img.android.pesdk.backend.model.config.h.d) {
            val source = overlayAsset.a
            val bitmap: Bitmap = if (requested.e) {
                // If decoding fails, a placeholder resource is used, and failing that a copy of a
                // fallback bitmap, so the texture never receives null.
                source.getBitmap(requested.width, requested.height, false)
                        ?: BitmapFactory.decodeResource(
                                ly.img.android.c.d(),
                                com.alrolio.android.R.drawable.imgly_broken_or_missing_file
                        )
                        ?: ly.img.android.pesdk.utils.b.a.copy(Bitmap.Config.ARGB_8888, false)
            } else {
                source.getBitmap(overlayRect, requested.c) ?: ly.img.android.pesdk.utils.b.a
            }
            overlayTexture.n(bitmap)
            bitmapLoaded = true
            // Requests a new render now that the texture content has changed.
            w()
        }
    }
}
