/*
 * Draws the input texture, which may be an external camera texture, across the whole target with
 * CameraProgram as a four-vertex triangle strip. init must run before draw, because it creates the
 * lateinit shape and program. When useInternalFbo is set, the drawing is captured in
 * internalFboTexture and that texture is returned. Otherwise it lands in whatever target is
 * currently bound and draw returns null. bindStateHandler does nothing.
 */
package ly.img.android.pesdk.backend.operator.preview

import android.opengl.GLES20
import io.sentry.android.core.SentryLogcatAdapter
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.canvas.GlShape
import ly.img.android.opengl.programs.CameraProgram
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.DebugLog

open class GlCameraDrawOperation : GlScreenOperation() {

    lateinit var shape: GlShape
    lateinit var cameraProgram: CameraProgram
    val texCoords = FloatArray(8)
    /**
     * Four vertices of four floats each, position x, y then texture u, v, ordered so the triangle
     * strip covers the quad with two triangles.
     */
    val vertices = floatArrayOf(
        /* x,  y | texture coord */
        -1f, +1f, 0f, 0f,
        -1f, -1f, 0f, 1f,
        +1f, +1f, 1f, 0f,
        +1f, -1f, 1f, 1f)

    public final override fun bindStateHandler(stateHandler: StateHandler) {
    }

    final override fun init() {
        shape = GlShape(vertices, false)
        cameraProgram = CameraProgram()
    }

    final override fun draw(
        texture: GlTexture,
        useInternalFbo: Boolean,
        internalFboTexture: GlFrameBufferTexture
    ): GlFrameBufferTexture? {
        // Render into the internal frame buffer
        if (useInternalFbo) {
            internalFboTexture.startRecord()
        }

        val isExternalTexture = texture.isExternalTexture()
        GlProgram.setupInput(cameraProgram, isExternalTexture, null, 0, 6)

        texCoords[0] = -1f
        texCoords[1] = 1f

        texCoords[2] = -1f
        texCoords[3] = -1f

        texCoords[4] = 1f
        texCoords[5] = 1f

        texCoords[6] = 1f
        texCoords[7] = -1f

        // Each call rewrites the x, y of all four corners to the same full-screen values they
        // start with; vertices[8] and [9] get 1 and 1 from texCoords. Texture coordinates at
        // offsets 2, 3, 6, 7, 10, 11, 14 and 15 keep their initial values.
        vertices[0] = -1f
        vertices[1] = 1f

        vertices[4] = -1f
        vertices[5] = -1f

        vertices[8] = texCoords[4]
        vertices[9] = texCoords[5]

        vertices[12] = 1f
        vertices[13] = -1f

        // A shape marked static logs an error with the caller location and is flagged as changed
        // before the upload goes ahead.
        if (shape.isStatic) {
            SentryLogcatAdapter.e("OpenGl", "Do not change the vertices data of an static GlShape! " + DebugLog.getCallerLocation(1))
            shape.staticDataChanged = true
        }

        // Upload the updated vertices
        shape.beginUpdate()
        shape.putVertices(vertices)
        shape.endUpdate()


        shape.enable(cameraProgram)
        cameraProgram.setImage(texture)

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        shape.disable()

        // Close the framebuffer again
        if (useInternalFbo) {
            internalFboTexture.stopRecord()
            return internalFboTexture
        }
        return null
    }
}
