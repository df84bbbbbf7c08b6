/*
 * Adds a clarity effect to a layer on the GPU using ClarityProgram. doOperation requests the
 * source texture and returns it unchanged when clarity is exactly 0. Otherwise it renders the
 * source into a reused framebuffer texture. The program receives the image, the size of one texel,
 * the clarity amount and a color matrix that lowers saturation and raises contrast in proportion
 * to clarity.
 */
package ly.img.android.pesdk.backend.operator.graphics

import android.graphics.ColorMatrix
import android.opengl.GLES20
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.opengl.programs.ClarityProgram
import ly.img.android.pesdk.backend.operator.rox.models.Request2
import ly.img.android.pesdk.backend.operator.rox.models.RoxLayerModel
import ly.img.android.pesdk.utils.ColorMatrixUtils

class RoxClarityOperation : RoxGlOperation() {

    val clarityProgram by SetupInit { ClarityProgram() }

    val frameBufferTexture by SetupInit {
        val frameBufferTexture = GlFrameBufferTexture(1, 1)
        frameBufferTexture.setFilterAndWrap(
            GLES20.GL_LINEAR,
            GLES20.GL_LINEAR,
            GLES20.GL_CLAMP_TO_EDGE,
            GLES20.GL_CLAMP_TO_EDGE
        )
        frameBufferTexture
    }
    private val settings by lazy { stateHandler.getState(ColorAdjustmentSettings::class.java) }
    private val colorMatrix: ColorMatrix = ColorMatrix()

    override fun doOperation(requested: RoxLayerModel): GlTexture? {
        val sourceRequest = Request2.requestPool.obtainFrom(requested)
        val source = requestSourceAsTexture(sourceRequest)
        // The request is only needed to fetch the source, so it goes back to the pool right away.
        sourceRequest.recycle()

        // This is an exact zero check: any other value, however small, takes the render path.
        if (settings.clarity == 0f) {
            return source
        }
        val frameBufferTexture = frameBufferTexture.also { it.attachSource(source) }

        try {
            frameBufferTexture.bindFrameBuffer(useViewport = true)

            val clarity = settings.clarity
            val program = clarityProgram

            program.use()
            // Each uniform location uses -1 to mean not yet resolved, so each lookup happens once
            // per program.
            program.firstLocation = program.firstLocation.takeIf { it != -1 }
                ?: program.getUniformLocation("u_image")
            source.bind(program.firstLocation, GLES20.GL_TEXTURE0)

            // This is one texel in texture coordinates, taken from the requested size: a 1000 by
            // 500 request gives 0.001 by 0.002.
            val texelWidth = 1f / requested.width
            val texelHeight = 1f / requested.height
            program.fourthLocation = program.fourthLocation.takeIf { it != -1 }
                ?: program.getUniformLocation("u_pixelDimension")
            GLES20.glUniform2f(program.fourthLocation, texelWidth, texelHeight)

            program.secondLocation = program.secondLocation.takeIf { it != -1 }
                ?: program.getUniformLocation("u_clarity")
            GLES20.glUniform1f(program.secondLocation, clarity)

            colorMatrix.reset()
            val saturationMatrix = ColorMatrix().also {
                // Clarity 1 gives saturation 0.7 and contrast 0.1. A negative clarity raises
                // saturation instead.
                it.setSaturation(1f + (-0.3f * clarity))
            }
            colorMatrix.postConcat(saturationMatrix)
            colorMatrix.postConcat(ColorMatrixUtils.contrast(0.1f * clarity))
            program.applyColorMatrix(colorMatrix)


            program.draw()
        } catch (exception: Exception) {
            exception.printStackTrace()
        } finally {
            // Always unbinds, even after an exception, so later operations do not draw into this
            // framebuffer.
            frameBufferTexture.unbindFrameBuffer()
        }

        return this.frameBufferTexture
    }

    override val estimatedMemoryConsumptionFactor: Float
        get() = 1F
}
