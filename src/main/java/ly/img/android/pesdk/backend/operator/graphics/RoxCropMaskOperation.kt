/*
 * Masks the source layer with the crop-mask GL program when the effective crop aspect asks for an
 * overlay, and otherwise hands the source texture back untouched. The source comes from a pooled
 * request. The crop rect and radius come from TransformSettings and the visible image rect from
 * EditorShowState. The program draws into a framebuffer texture that this operation keeps across
 * calls and redraws on each masked call.
 */
package ly.img.android.pesdk.backend.operator.graphics

import android.opengl.GLES20
import ly.img.android.opengl.programs.GlProgramCropMask
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.models.Request2
import ly.img.android.pesdk.backend.operator.rox.models.RoxLayerModel

class RoxCropMaskOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor: Float = 1f

    private val cropMaskProgram by SetupInit { GlProgramCropMask() }
    private val transformSettings by lazy { stateHandler.getState(TransformSettings::class.java) }
    private val showState by lazy { stateHandler.getState(EditorShowState::class.java) }
    private val frameBufferTexture by SetupInit {
        GlFrameBufferTexture(1, 1).apply {
            setParameters(GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE)
        }
    }

    override fun doOperation(requested: RoxLayerModel): GlTexture? {
        val sourceTexture: GlTexture = Request2.requestPool.obtainFrom(requested).let {
            val texture = requestSourceAsTexture(it)
            it.recycle()
            texture
        }
        val transform = transformSettings
        val showCrop = transform.effectiveAspect
        // Masking needs three things: the overlay flag, either crop enabled or a ready request,
        // and transform editing switched off. If any check fails, the source texture is returned
        // as it is.
        if (showCrop.showOverlay && (showCrop.cropEnabled || requested.isReady) && !transform.isInEditMode()) {
            val cropRect = transform.computeCropRectWith(requested.cropRect)
            // The radius is half the shorter crop side minus half a pixel. For example, a 200x100
            // rect gives 100 / 2 - 0.5 = 49.5.
            val cropRadius = Math.min(cropRect.width(), cropRect.height()) / 2f - 0.5f
            // This is a pooled copy of the image rect, given back with recycle once drawing is
            // done.
            val first = MultiRect.obtain().also { it.set(showState.imageRect) }

            var cropX = cropRect.centerX()
            var cropY = cropRect.centerY()

            // The framebuffer texture is attached to the source before anything is bound or drawn
            // into it.
            frameBufferTexture.attachSource(sourceTexture)
            try {
                cropMaskProgram.bindSourceTexture(sourceTexture.textureId)
                run {
                    frameBufferTexture.bindFrameBuffer(0, true)

                    cropMaskProgram.apply {
                        begin()
                        setDrawRect(requested.chunkData, first, frameBufferTexture.width, frameBufferTexture.height)
                        setBackgroundColor(transform.cropMaskColor.value)

                        setTexSize(frameBufferTexture.width, frameBufferTexture.height)
                        setCropRadius(cropRadius)
                        setGradientSize(1f)
                        setCropCenter(cropX, cropY)
                        setImage(sourceTexture)

                        end()
                    }
                }
            } finally {
                // This runs even if a program call throws, so a failing draw does not leave the
                // framebuffer bound.
                frameBufferTexture.unbindFrameBuffer()
            }

            first.recycle()
            return frameBufferTexture
        } else {
            return sourceTexture
        }
    }
}
