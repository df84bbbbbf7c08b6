/*
 * Builds and caches up to two linked programs from the same shader sources, one for each input
 * kind, and tracks which one is current. use builds the selected program if its slot is empty, and
 * it calls resetHandles whenever the program in use changes, so subclasses must look up their
 * locations again after use. onRelease deletes both programs when the context ends, and the next
 * use rebuilds them.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20

/**
 * A linked GLSL program of a vertex and a fragment shader. It is built on first [use], once for a
 * plain 2D input and once for an external (OES) input ([setExternalInput]); subclasses cache their
 * uniform locations and forget them in [resetHandles] whenever the program is (re)built.
 */
abstract class GlProgram(
    val vertexShader: ShaderSource,
    val fragmentShader: ShaderSource
) : GlObject() {

    /**
     * Slot 0 holds the program for 2D input and slot 1 the program for external input; 0 means not
     * built yet or failed to link.
     */
    private val programHandles = intArrayOf(0, 0)
    private var externalInput = false

    /** The program name in use (0 before the first build). */
    var programHandle = 0
        private set

    /** Forget every cached uniform/attribute location (set them to -1). */
    abstract fun resetHandles()

    /** Selects the program for a plain 2D (false) or an external OES (true) input texture. */
    fun setExternalInput(isExternal: Boolean) {
        if (externalInput != isExternal) {
            externalInput = isExternal
            // Clearing programHandle makes the next use see a change and call resetHandles again.
            programHandle = 0
            resetHandles()
        }
    }

    fun setUseExternalTexture(isExternal: Boolean) = setExternalInput(isExternal)

    val isExternalInput: Boolean
        get() = externalInput

    private fun build(): Int {
        val index = if (externalInput) 1 else 0
        var handle = programHandles[index]
        if (handle == 0) {
            // compile gets the input kind, so each slot can get different shader code.
            val vertex = vertexShader.compile(externalInput)
            val fragment = fragmentShader.compile(externalInput)
            handle = GLES20.glCreateProgram()
            if (handle != 0) {
                GLES20.glAttachShader(handle, vertex)
                GLES20.glAttachShader(handle, fragment)
                GLES20.glLinkProgram(handle)
                val status = IntArray(1)
                GLES20.glGetProgramiv(handle, GLES20.GL_LINK_STATUS, status, 0)
                // Shaders can be deleted once they are attached and linked, because the program
                // keeps them.
                GLES20.glDeleteShader(vertex)
                GLES20.glDeleteShader(fragment)
                // A failed link stores 0, so the next use tries to build again; in that case use
                // selects no program.
                if (status[0] == 0) {
                    GLES20.glDeleteProgram(handle)
                    handle = 0
                }
            }
            programHandles[index] = handle
            resetHandles()
        }
        return handle
    }

    /** Builds the program if needed and makes it current. */
    fun use() {
        val handle = build()
        // Locations are reset only when the program changes, e.g. when switching from slot 0 to
        // slot 1, not on every use.
        if (handle != programHandle) {
            programHandle = handle
            resetHandles()
        }
        GLES20.glUseProgram(handle)
    }

    fun useProgram() = use()

    fun unbind() {
        GLES20.glUseProgram(0)
    }

    fun getUniform(name: String): Int = GLES20.glGetUniformLocation(programHandle, name)

    fun getUniformLocation(name: String): Int = getUniform(name)

    fun getAttribute(name: String): Int = GLES20.glGetAttribLocation(programHandle, name)

    /** A uniform location, or the attribute of that name if there is no such uniform. */
    fun getLocation(name: String): Int {
        val uniform = getUniform(name)
        // A name that is neither a uniform nor an attribute gives -1 from the attribute lookup.
        return if (uniform != -1) uniform else getAttribute(name)
    }

    /** Draws the full quad (`a_position`, `a_texCoord`) with this program. */
    fun draw() {
        // fullQuad is shared by all programs and is created lazily on the first draw.
        val shape = fullQuad
        shape.enable(this)
        shape.draw()
        shape.disable()
    }

    override fun onRelease() {
        for (i in programHandles.indices) {
            if (programHandles[i] != 0) GLES20.glDeleteProgram(programHandles[i])
            programHandles[i] = 0
        }
        programHandle = 0
        resetHandles()
    }

    companion object {
        private val fullQuad by lazy { GlShape(GlShape.FULL_QUAD_VERTICES, true) }
    }
}
