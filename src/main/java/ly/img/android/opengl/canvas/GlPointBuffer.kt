/*
 * Keeps a growable direct float buffer on the CPU side and a GL array buffer on the GPU side.
 * upload copies the list into the first and from there into the second, and bindToProgram points a
 * program's position attribute at the GL buffer. The GL name is created lazily and is created
 * again whenever it no longer names a buffer.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20
import ly.img.android.pesdk.utils.FloatList
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * A vertex buffer object of points (x, y in GL space -1..1), fed to a program's `a_position`
 * attribute and drawn as GL_POINTS, e.g. the stamps of a brush stroke. A user may delete the
 * buffer name after drawing ([GlObject.deleteVBO] with [glObjectId]); the next [upload] then
 * creates a new one.
 */
open class GlPointBuffer : GlObject() {

    /** The vertex buffer object name, -1 before the first upload. */
    var bufferId: Int = -1
        private set

    /** The GL name of this object, the same as [bufferId]. */
    val glObjectId: Int
        get() = bufferId

    /** The number of floats (two per point) of the last upload. */
    var floatCount: Int = 0
        private set

    /**
     * Direct and in native order, as glBufferData needs; it only grows and never shrinks.
     */
    private var pointData: FloatBuffer = floatBuffer(0)

    /** Uploads the first [FloatList.size] floats of [points] into the vertex buffer. */
    fun upload(points: FloatList) {
        floatCount = points.size
        // Grows to exactly the floats needed, e.g. from 0 to 6 floats for three points; a shorter
        // list reuses the larger buffer.
        if (pointData.capacity() < floatCount) {
            pointData = floatBuffer(floatCount)
        }
        pointData.position(0)
        pointData.put(points.data, 0, floatCount)
        pointData.position(0)

        // glIsBuffer also catches a name that was deleted elsewhere, for example through
        // deleteVBO.
        if (bufferId == -1 || !GLES20.glIsBuffer(bufferId)) {
            val handles = IntArray(1)
            GLES20.glGenBuffers(1, handles, 0)
            bufferId = handles[0]
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId)
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, floatCount * GlShape.FLOAT_SIZE, pointData, GLES20.GL_DYNAMIC_DRAW)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }

    /** Makes the program current and binds the points to its `a_position` attribute. */
    fun bindToProgram(program: GlProgram) {
        program.use()
        val location = program.getAttribute(GlShape.POSITION_ATTRIBUTE)
        // The buffer stays bound after this call, and the attribute reads
        // GlShape.COORDINATES_PER_VERTEX floats per point from offset 0. A program without
        // a_position gets location -1, and then no attribute is enabled.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId)
        if (location >= 0) {
            GLES20.glEnableVertexAttribArray(location)
            GLES20.glVertexAttribPointer(location, GlShape.COORDINATES_PER_VERTEX, GLES20.GL_FLOAT, false, 0, 0)
        }
    }

    override fun onRelease() {
        if (bufferId != -1) deleteVBO(bufferId)
        bufferId = -1
    }

    companion object {
        private fun floatBuffer(size: Int): FloatBuffer =
            ByteBuffer.allocateDirect(size * GlShape.FLOAT_SIZE).order(ByteOrder.nativeOrder()).asFloatBuffer()
    }
}
