/*
 * Applies the tone and color adjustments in ColorAdjustmentSettings to a layer on the GPU.
 * doOperation requests the source texture and returns it unchanged when the feature is off.
 * Otherwise it renders the source through ToneAdjustProgram into a reused framebuffer texture.
 * Blacks, whites, temperature, gamma, shadows and highlights go to the program as separate
 * uniforms. Exposure, saturation, contrast and brightness are folded into one ColorMatrix by the
 * static fillColorMatrix, which needs only the settings and a target matrix.
 */
package ly.img.android.pesdk.backend.operator.graphics

import android.annotation.SuppressLint
import android.graphics.ColorMatrix
import android.opengl.GLES20
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.opengl.programs.ToneAdjustProgram
import ly.img.android.pesdk.backend.operator.rox.models.Request2
import ly.img.android.pesdk.backend.operator.rox.models.RoxLayerModel
import ly.img.android.pesdk.utils.ColorMatrixUtils
import kotlin.math.pow

class RoxAdjustOperation : RoxGlOperation() {
    val adjustProgram by SetupInit { ToneAdjustProgram() }

    val frameBufferTexture by SetupInit {
        val result = GlFrameBufferTexture(1, 1)
        result.setFilterAndWrap(
            GLES20.GL_LINEAR,
            GLES20.GL_LINEAR,
            GLES20.GL_CLAMP_TO_EDGE,
            GLES20.GL_CLAMP_TO_EDGE
        )
        result
    }

    override val estimatedMemoryConsumptionFactor: Float
        get() = 1f

    /**
     * Looked up once, on first access, and reused for every later call.
     */
    val settings by lazy { stateHandler.getState(ColorAdjustmentSettings::class.java) }

    /**
     * Reused across calls; fillColorMatrix resets it each time, so no values carry over from the
     * previous frame.
     */
    val colorMatrix = ColorMatrix()

    @SuppressLint("Recycle")
    override fun doOperation(requested: RoxLayerModel): GlTexture? {
        // The pooled request is recycled as soon as the source texture is obtained, because only
        // the texture is used after this point.
        val sourceRequest = Request2.requestPool.obtainFrom(requested)
        val source = requestSourceAsTexture(sourceRequest)
        sourceRequest.recycle()

        if (!settings.isFeatureEnabled)
            return source

        val frameBufferTexture = frameBufferTexture
        frameBufferTexture.attachSource(source)

        try {
            frameBufferTexture.bindFrameBuffer(useViewport = true)

            val program = adjustProgram
            program.use()
            // A value of -1 marks an unresolved location, so the uniform is looked up once and
            // then cached on the program.
            program.firstLocation = program.firstLocation.takeIf { it != -1 }
                ?: program.getUniformLocation("u_image")
            source.bind(program.firstLocation, GLES20.GL_TEXTURE0)

            // These setters come after use(), because GL uniform values are written to the program
            // that is currently in use.
            program.blacks = settings.blacks
            program.whites = settings.whites
            program.temperature = settings.temperature
            program.gamma = settings.gamma
            program.shadows = settings.shadow
            program.highlights = settings.highlight

            fillColorMatrix(settings, colorMatrix)
            program.setColorMatrix(colorMatrix)

            program.draw()

        } catch (exception: Exception) {
            exception.printStackTrace()
        } finally {
            // Runs even if drawing throws, so the framebuffer is never left bound for later GL
            // work.
            frameBufferTexture.unbindFrameBuffer()
        }

        return this.frameBufferTexture
    }

    companion object {
        @JvmStatic
        fun fillColorMatrix(settings: ColorAdjustmentSettings, colorMatrix: ColorMatrix) {
            colorMatrix.reset()
            val exposure = settings.exposure
            val contrast = settings.contrast
            val saturation = settings.saturation
            val brightness = settings.brightness
            // exposure scales the RGB channels by 2^exposure
            val luminanceValue = 2.0.pow(exposure.toDouble()).toFloat()

            // Example: exposure 1 gives 2, which doubles R, G and B; exposure 0 gives 1, the
            // identity; exposure -1 gives 0.5. Alpha is always kept at 1.
            val identityMatrix = floatArrayOf(
                luminanceValue, 0f, 0f, 0f, 0f,
                0f, luminanceValue, 0f, 0f, 0f,
                0f, 0f, luminanceValue, 0f, 0f,
                0f, 0f, 0f, 1f, 0f
            )

            // postConcat applies each new matrix after the ones already held, so the order is
            // exposure, then saturation, then contrast, then brightness.
            colorMatrix.postConcat(ColorMatrix(identityMatrix))
            // A saturation setting of 0 maps to 1, which leaves colors unchanged; -1 maps to 0,
            // which gives grayscale.
            colorMatrix.postConcat(ColorMatrix().also { it.setSaturation(1f + saturation) })
            colorMatrix.postConcat(ColorMatrixUtils.contrast(contrast))
            colorMatrix.postConcat(ColorMatrixUtils.brightness(brightness))
        }
    }
}
