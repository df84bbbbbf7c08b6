/*
 * Computes quads for drawing a rectangle of an image into a chunk. cornerStrip lists the
 * rectangle's corners in triangle-strip order and applies the optional matrix. vertexPositions
 * maps those corners into GL coordinates of the chunk, and texturePositions maps them into 0..1
 * coordinates of a texture area. GlRect feeds the results to its inherited GlShape setters, and
 * GlLayerRect only renames these methods for layers.
 */
package ly.img.android.opengl.canvas

import android.graphics.Matrix
import android.graphics.RectF

/**
 * A quad that covers a rectangle of a (possibly transformed) area of an image chunk. Positions are
 * given in image pixels and turned into GL coordinates relative to the chunk being rendered.
 */
open class GlRect : GlShape(FULL_QUAD_VERTICES.copyOf(), false) {

    /**
     * Sets the quad's vertices to [rect] (mapped by [transformation], if given), placed inside
     * [chunkRect] (the part of the image the current frame buffer shows).
     */
    @JvmOverloads
    fun setShape(rect: RectF, transformation: Matrix? = null, chunkRect: RectF) {
        setVertexShape(vertexPositions(rect, transformation, chunkRect))
    }

    /** Sets the texture coordinates to the part [rect] (mapped by [transformation]) of [textureRect]. */
    @JvmOverloads
    fun setTextureRect(rect: RectF, transformation: Matrix? = null, textureRect: RectF) {
        setTextureShape(texturePositions(rect, transformation, textureRect))
    }

    companion object {
        /**
         * The strip (bottom-left, bottom-right, top-left, top-right) of [rect] in GL coordinates of
         * [chunkRect]: the chunk's left/right map to -1/1, its top/bottom to 1/-1.
         */
        @JvmStatic
        fun vertexPositions(rect: RectF, transformation: Matrix?, chunkRect: RectF): FloatArray {
            val points = cornerStrip(rect, transformation)
            // A chunk with zero width or height makes the division below give infinite or NaN
            // positions.
            val width = chunkRect.width()
            val height = chunkRect.height()
            for (i in points.indices step 2) {
                // For x, the chunk's left edge goes to -1 and its right edge to 1, e.g. x 150 in a
                // chunk from 100 to 300 gives -0.5. y is flipped, so the chunk top gives 1.
                points[i] = (points[i] - chunkRect.left) / width * 2f - 1f
                points[i + 1] = 1f - (points[i + 1] - chunkRect.top) / height * 2f
            }
            return points
        }

        /** The strip of [rect] in texture coordinates (0..1) of [textureRect]. */
        @JvmStatic
        fun texturePositions(rect: RectF, transformation: Matrix?, textureRect: RectF): FloatArray {
            val points = cornerStrip(rect, transformation)
            val width = textureRect.width()
            val height = textureRect.height()
            for (i in points.indices step 2) {
                // There is no flip here, because texture y grows with image y, e.g. y 25 in a
                // texture rect from 0 to 100 gives 0.25.
                points[i] = (points[i] - textureRect.left) / width
                points[i + 1] = (points[i + 1] - textureRect.top) / height
            }
            return points
        }

        private fun cornerStrip(rect: RectF, transformation: Matrix?): FloatArray {
            // Bottom left, bottom right, top left, top right in image coordinates with y pointing
            // down, the order a triangle strip needs to cover the quad.
            val points = floatArrayOf(
                rect.left, rect.bottom,
                rect.right, rect.bottom,
                rect.left, rect.top,
                rect.right, rect.top
            )
            // mapPoints transforms the array in place, so the matrix is applied before the chunk
            // or texture mapping.
            transformation?.mapPoints(points)
            return points
        }

        /** Sets [glRect] to [rect] within [chunkRect], see [GlRect.setShape]. */
        @JvmStatic
        @JvmOverloads
        fun setShape(glRect: GlRect, rect: RectF, transformation: Matrix? = null, chunkRect: RectF) {
            glRect.setShape(rect, transformation, chunkRect)
        }
    }
}

/**
 * The quad of a layer: its vertices place the layer's rect (in image coordinates, transformed) in
 * the requested region, its texture coordinates pick the part of the layer's texture to draw.
 */
open class GlLayerRect : GlRect() {

    /**
     * Only forwards to setShape, with region playing the part of chunkRect.
     */
    fun setVertexShape(rect: RectF, transformation: Matrix?, region: RectF) {
        setShape(rect, transformation, region)
    }

    fun setTextureShape(rect: RectF, transformation: Matrix?, textureBounds: RectF) {
        setTextureRect(rect, transformation, textureBounds)
    }

    /** Enables the quad for [program]. */
    fun bind(program: GlProgram) = enable(program)
}
