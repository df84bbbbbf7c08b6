/*
 * Sharpens the layer's source texture when the sharpness adjustment is non-zero, and otherwise
 * returns the source unchanged. doOperation fetches the source texture and resizes a reused frame
 * buffer to match it. It then records one draw of the sharpen program into that buffer, passing
 * the image, a one-pixel step and the sharpness uniforms. Each uniform location is looked up once
 * and cached on the program, with -1 meaning it has not been fetched yet.
 */
package ly.img.android.pesdk.backend.operator.graphics

import android.opengl.GLES20
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.opengl.programs.SharpenProgram
import ly.img.android.pesdk.backend.operator.rox.models.Request2
import ly.img.android.pesdk.backend.operator.rox.models.RoxLayerModel

class RoxSharpnessOperation : RoxGlOperation() {
    private val sharpnessProgram: SharpenProgram by SetupInit { SharpenProgram() }
    private val memoryConsumptionFactor = 1F
    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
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
        val request = Request2.requestPool.obtainFrom(requested)
        var texture = requestSourceAsTexture(request)
        // The pooled request is only needed to fetch the source, so it goes back to the pool
        // straight away.
        request.recycle()
        // A sharpness of exactly 0 skips the whole GL pass and returns the source texture itself.
        if (colorAdjustmentSettings.sharpness != 0F) {
            val shader = sharpnessProgram
            val sharpnessTexture = frameBufferTexture
            // The frame buffer is reused across calls, so its size must follow the current source
            // before drawing.
            sharpnessTexture.changeSize(texture)

            try {
                sharpnessTexture.startRecord(0, true)
                shader.useProgram()
                if (shader.firstLocation == -1) {
                    shader.firstLocation = shader.getUniform("u_image")
                }
                texture.bindTexture(shader.firstLocation, GLES20.GL_TEXTURE0)
                val stepSize = FloatArray(2)
                // The step is one pixel in texture coordinates; for a 1000 x 500 request it is
                // (0.001, 0.002).
                stepSize[0] = 1f / requested.width.toFloat()
                stepSize[1] = 1f / requested.height.toFloat()
                if (shader.secondLocation == -1) {
                    shader.secondLocation = shader.getUniform("u_pixelDimension")
                }
                GLES20.glUniform2f(shader.secondLocation, stepSize[0], stepSize[1])
                val sharpness = colorAdjustmentSettings.sharpness
                if (shader.thirdLocation == -1) {
                    shader.thirdLocation = shader.getUniform("u_sharpness")
                }
                GLES20.glUniform1f(shader.thirdLocation, sharpness)
                shader.draw()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs in finally so that recording into the frame buffer is closed even when a GL
                // call throws.
                sharpnessTexture.stopRecord()
            }

            texture = frameBufferTexture
        }

        return texture
    }

    override val estimatedMemoryConsumptionFactor: Float
        get() = memoryConsumptionFactor
}
