/*
 * Keeps a shape's positions and texture coordinates in direct float buffers and hands them to GL
 * in one of two ways. A static shape packs both arrays into one array buffer, positions first and
 * texture coordinates right after, and re-uploads only when staticDataChanged is set. A dynamic
 * shape points the attributes at the client buffers on every enable. Calls must run enable, then
 * draw, then disable, all with a current GL context; the update methods only change the buffers
 * and mark them for the next enable.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * A triangle strip of vertex positions (x, y in GL space -1..1) with texture coordinates (u, v in
 * 0..1), fed to a program's `a_position` and `a_texCoord` attributes. A static shape keeps its
 * data in a vertex buffer object; a dynamic one is uploaded from client memory on each draw.
 */
open class GlShape @JvmOverloads constructor(
    vertices: FloatArray,
    val isStatic: Boolean,
    textureCoordinates: FloatArray = DEFAULT_TEXTURE_COORDINATES
) : GlObject() {

    /**
     * Two floats per vertex, so the full quad's 8 floats give 4 vertices for the strip.
     */
    var vertexCount: Int = vertices.size / COORDINATES_PER_VERTEX
        private set

    private var vertexData: FloatBuffer = floatBuffer(vertices)
    private var textureData: FloatBuffer = floatBuffer(textureCoordinates)
    private var vboHandle = 0
    /**
     * Starts true so the first static enable uploads; every update sets it again.
     */
    private var staticDataChanged = true

    private var enabledProgram: GlProgram? = null
    /**
     * Attribute locations looked up on the last enable; a negative value (name not found) makes
     * enableAttribute and disable skip that attribute.
     */
    private var positionLocation = -1
    private var textureLocation = -1

    /** The current vertex positions (a copy). */
    val vertices: FloatArray
        get() = FloatArray(vertexData.capacity()).also { vertexData.position(0); vertexData.get(it); vertexData.position(0) }

    /** The current texture coordinates (a copy). */
    val textureCoordinates: FloatArray
        get() = FloatArray(textureData.capacity()).also { textureData.position(0); textureData.get(it); textureData.position(0) }

    /** Replaces the vertex positions and, if given, the texture coordinates. */
    @JvmOverloads
    fun updateShape(vertices: FloatArray, textureCoordinates: FloatArray? = null) {
        // Reuses the existing direct buffer when the new array has the same length, so the usual
        // update of a 4-vertex quad allocates nothing.
        putInto(vertices, true)
        if (textureCoordinates != null) putInto(textureCoordinates, false)
        vertexCount = vertices.size / COORDINATES_PER_VERTEX
        // Set for a dynamic shape too; only the static path reads it.
        staticDataChanged = true
    }

    fun setVertexShape(vertices: FloatArray) = updateShape(vertices)

    fun setTextureShape(textureCoordinates: FloatArray) {
        putInto(textureCoordinates, false)
        staticDataChanged = true
    }

    private fun putInto(values: FloatArray, isVertex: Boolean) {
        val target = if (isVertex) vertexData else textureData
        // A new length needs a new direct buffer, since a buffer's capacity is fixed and the
        // packed layout in enable uses capacity() as the size.
        val buffer = if (target.capacity() == values.size) target else floatBuffer(values)
        buffer.position(0)
        buffer.put(values)
        // Rewinds to 0 because GL reads a client buffer from its current position.
        buffer.position(0)
        if (isVertex) vertexData = buffer else textureData = buffer
    }

    /** Binds the shape's attributes to the program (which is made current). */
    open fun enable(program: GlProgram) {
        program.use()
        enabledProgram = program
        positionLocation = program.getAttribute(POSITION_ATTRIBUTE)
        textureLocation = program.getAttribute(TEXTURE_ATTRIBUTE)

        if (isStatic) {
            // Handle 0 means no buffer yet, either before the first enable or after onRelease; a
            // fresh buffer forces the upload.
            if (vboHandle == 0) {
                val handles = IntArray(1)
                GLES20.glGenBuffers(1, handles, 0)
                vboHandle = handles[0]
                staticDataChanged = true
            }
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboHandle)
            val vertexBytes = vertexData.capacity() * FLOAT_SIZE
            if (staticDataChanged) {
                // Allocates storage for both arrays without data, then fills it in two parts; for
                // the full quad that is 64 bytes, positions at bytes 0..31 and texture coordinates
                // at 32..63.
                GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBytes + textureData.capacity() * FLOAT_SIZE, null, GLES20.GL_STATIC_DRAW)
                GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, vertexBytes, vertexData)
                GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, vertexBytes, textureData.capacity() * FLOAT_SIZE, textureData)
                staticDataChanged = false
            }
            enableAttribute(positionLocation) { GLES20.glVertexAttribPointer(it, COORDINATES_PER_VERTEX, GLES20.GL_FLOAT, false, 0, 0) }
            // The int overload takes a byte offset into the bound buffer, here vertexBytes (32 for
            // the quad), where the texture coordinates start.
            enableAttribute(textureLocation) { GLES20.glVertexAttribPointer(it, COORDINATES_PER_VERTEX, GLES20.GL_FLOAT, false, 0, vertexBytes) }
        } else {
            // Unbinding is needed because, with an array buffer bound, GL would read the pointers
            // as offsets into it instead of client memory.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
            enableAttribute(positionLocation) { GLES20.glVertexAttribPointer(it, COORDINATES_PER_VERTEX, GLES20.GL_FLOAT, false, 0, vertexData) }
            enableAttribute(textureLocation) { GLES20.glVertexAttribPointer(it, COORDINATES_PER_VERTEX, GLES20.GL_FLOAT, false, 0, textureData) }
        }
    }

    /**
     * Inline, so the pointer lambda allocates nothing per enable.
     */
    private inline fun enableAttribute(location: Int, pointer: (Int) -> Unit) {
        if (location >= 0) {
            GLES20.glEnableVertexAttribArray(location)
            pointer(location)
        }
    }

    /** Draws the strip with the enabled program. */
    open fun draw() {
        // Uses the attribute pointers set by the last enable, so enable must run first.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount)
    }

    open fun disable() {
        if (positionLocation >= 0) GLES20.glDisableVertexAttribArray(positionLocation)
        if (textureLocation >= 0) GLES20.glDisableVertexAttribArray(textureLocation)
        // Only the static path bound a buffer; the dynamic path already left 0 bound.
        if (isStatic) GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        enabledProgram = null
    }

    override fun onRelease() {
        deleteVBO(vboHandle)
        vboHandle = 0
        // With the handle at 0 and the flag set, the next enable creates and fills a new buffer.
        staticDataChanged = true
    }

    companion object {
        const val COORDINATES_PER_VERTEX = 2
        const val FLOAT_SIZE = 4
        const val POSITION_ATTRIBUTE = "a_position"
        const val TEXTURE_ATTRIBUTE = "a_texCoord"

        /** Full view quad as a triangle strip: bottom-left, bottom-right, top-left, top-right. */
        @JvmField
        val FULL_QUAD_VERTICES = floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)

        /**
         * The same array instance as FULL_QUAD_VERTICES, as is DEFAULT_SHAPE below, so writing
         * into one changes all three.
         */
        @JvmField
        val DEFAULT_VERTICES = FULL_QUAD_VERTICES

        @JvmField
        val DEFAULT_SHAPE = FULL_QUAD_VERTICES

        /** Texture coordinates of the full quad (texture y grows downwards, GL y upwards). */
        @JvmField
        val DEFAULT_TEXTURE_COORDINATES = floatArrayOf(0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f)

        /**
         * A direct buffer in native byte order, as Android's GLES20 calls need for client arrays;
         * the position is reset to 0 so readers start at the first float.
         */
        private fun floatBuffer(values: FloatArray): FloatBuffer =
            ByteBuffer.allocateDirect(values.size * FLOAT_SIZE).order(ByteOrder.nativeOrder()).asFloatBuffer().also {
                it.put(values)
                it.position(0)
            }
    }
}
