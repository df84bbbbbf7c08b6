/*
 * Wraps one GLSL source and its stage type: sourceFor swaps the input placeholder for the sampler
 * type, and compile hands that text to GL and returns a shader name for linking elsewhere.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20

/**
 * GLSL source of one shader stage. A fragment source samples its input through `#INPUT_TYPE`,
 * which becomes `sampler2D`, or `samplerExternalOES` (with the extension line) for camera and video
 * input.
 */
open class ShaderSource @JvmOverloads constructor(
    val source: String,
    val shaderType: Int = GLES20.GL_VERTEX_SHADER
) {

    /** The source as compiled, for a plain 2D or an external (OES) input. */
    fun sourceFor(externalInput: Boolean): String {
        // The extension line goes in front of the whole source because GLSL ES needs #extension
        // before any other code; "uniform #INPUT_TYPE u_image;" becomes "uniform
        // samplerExternalOES u_image;".
        return if (externalInput) {
            EXTERNAL_EXTENSION + source.replace(INPUT_TYPE, "samplerExternalOES")
        } else {
            source.replace(INPUT_TYPE, "sampler2D")
        }
    }

    /** Compiles the source; returns the shader name, or 0 if it does not compile. */
    fun compile(externalInput: Boolean): Int {
        val handle = GLES20.glCreateShader(shaderType)
        // glCreateShader gives 0 on failure, reported to the caller the same way as a compile
        // error.
        if (handle == 0) return 0
        GLES20.glShaderSource(handle, sourceFor(externalInput))
        GLES20.glCompileShader(handle)
        val status = IntArray(1)
        GLES20.glGetShaderiv(handle, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            // A failed shader is deleted so it does not stay allocated; its info log is not read,
            // so callers see only 0.
            GLES20.glDeleteShader(handle)
            return 0
        }
        return handle
    }

    /**
     * Returns the raw source with the placeholder, not the text that is compiled.
     */
    override fun toString() = source

    companion object {
        const val INPUT_TYPE = "#INPUT_TYPE"
        const val EXTERNAL_EXTENSION = "#extension GL_OES_EGL_image_external : require\n"
    }
}

/** A vertex shader source. */
open class VertexShader(source: String) : ShaderSource(source, GLES20.GL_VERTEX_SHADER)

/** A fragment shader source. */
open class FragmentShader(source: String) : ShaderSource(source, GLES20.GL_FRAGMENT_SHADER)
