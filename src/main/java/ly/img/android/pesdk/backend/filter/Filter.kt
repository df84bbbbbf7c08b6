/*
 * Marker interfaces that group filters by how they are rendered: a lookup-table image, a pair of
 * colours, or an animated program; Filter itself declares nothing. For a LUT, lutOffset is half a
 * texel of getTextureSize, e.g. 0.5 / 512 ≈ 0.00098 for a 512 px wide image.
 */
package ly.img.android.pesdk.backend.filter

import android.graphics.Bitmap

/** A colour filter the filter operations know how to render. */
interface Filter

/**
 * A filter given as a lookup table image: a grid of [horizontalTileCount] x [verticalTileCount]
 * tiles, one per blue step; inside a tile x is red and y is green.
 */
interface LutFilter : Filter {
    /**
     * With 8 x 8 tiles, lutSize and lutDepth are both 64: the same product serves as the steps per
     * channel and as the number of blue tiles.
     */
    val horizontalTileCount: Int
    val verticalTileCount: Int

    /** The LUT image, null if it cannot be read. */
    fun getLutBitmap(): Bitmap?

    /** Width of the LUT image in pixels. */
    fun getTextureSize(): Int

    /**
     * Goes through getLutBitmap on every read; any caching is up to the implementing class.
     */
    val bitmap: Bitmap?
        get() = getLutBitmap()

    /** Colour steps per channel (the tile count). */
    val lutSize: Int
        get() = horizontalTileCount * verticalTileCount

    /** Number of blue steps (tiles) in the image. */
    val lutDepth: Int
        get() = horizontalTileCount * verticalTileCount

    /** Half a texel of the LUT image, to sample texel centres. */
    val lutOffset: Float
        get() = 0.5f / getTextureSize()
}

/** A filter mapping the luminance between a dark and a light colour. */
interface DuotoneFilter : Filter {
    val lightColor: Int
    val darkColor: Int
}

/** A filter drawn by a time/size dependent program (hatching). */
interface AnimatedFilter : Filter
