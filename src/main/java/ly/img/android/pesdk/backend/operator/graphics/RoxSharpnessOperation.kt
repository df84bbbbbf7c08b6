package ly.img.android.pesdk.backend.operator.graphics

import android.opengl.GLES20
import delegate.LazyNoSync
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.opengl.programs.GlProgramSharpness
import ly.img.android.pesdk.backend.operator.rox.models.Request2
import ly.img.android.pesdk.backend.operator.rox.models.RoxLayerModel

class RoxSharpnessOperation : RoxGlOperation() {
    private val sharpnessProgram: GlProgramSharpness by LazyNoSync { GlProgramSharpness() }
    private val memoryConsumptionFactor = 1F
    private val frameBufferTexture: GlFrameBufferTexture by LazyNoSync {
        GlFrameBufferTexture(1, 1).apply {
            setTextureParameters(
                GLES20.GL_LINEAR, GLES20.GL_LINEAR,
                GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE
            )
        }
    }
    private val colorAdjustmentSettings: ColorAdjustmentSettings by lazy {
        stateHandler.getState(ColorAdjustmentSettings::class.java)
    }

    override fun doOperation(requested: RoxLayerModel): GlTexture? {
        val request = Request2.obtainFromPool(requested)
        var texture = requestSourceAsTexture(request)
        request.recycle()
        // A sharpness of exactly zero skips the pass and returns the source texture unchanged, so
        // no extra framebuffer draw happens.
        if (colorAdjustmentSettings.sharpness2 != 0F) {
            val shader = sharpnessProgram
            val sharpnessTexture = frameBufferTexture
            // The target takes the source texture's size so the pass renders one output texel per
            // source texel.
            sharpnessTexture.changeSize(texture)

            try {
                sharpnessTexture.startRecord(0, true)
                shader.useProgram()
                // Uniform locations are looked up once and cached on the program; -1 marks a
                // handle not yet fetched.
                if (shader.imageHandle == -1) {
                    shader.imageHandle = shader.getUniform("u_image")
                }
                texture.bindTexture(shader.imageHandle, GLES20.GL_TEXTURE0)
                val stepSize = FloatArray(2)
                // The step is one pixel in normalized texture coordinates, e.g. a width of 1000
                // gives 0.001.
                stepSize[0] = 1f / requested.getWidth().toFloat()
                stepSize[1] = 1f / requested.getHeight().toFloat()
                if (shader.pixelDimensionHandle == -1) {
                    shader.pixelDimensionHandle = shader.getUniform("u_pixelDimension")
                }
                GLES20.glUniform2f(shader.pixelDimensionHandle, stepSize[0], stepSize[1])
                val sharpness = colorAdjustmentSettings.sharpness2
                if (shader.sharpnessHandle == -1) {
                    shader.sharpnessHandle = shader.getUniform("u_sharpness")
                }
                GLES20.glUniform1f(shader.sharpnessHandle, sharpness)
                shader.blit()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Recording is always stopped, even when drawing threw, so the render target is
                // never left bound.
                sharpnessTexture.stopRecord()
            }

            texture = frameBufferTexture
        }

        return texture
    }

    /**
     * Returns 1, meaning this pass needs about one extra texture the size of the source.
     */
    override fun getEstimatedMemoryConsumptionFactor(): Float {
        return memoryConsumptionFactor
    }
}
