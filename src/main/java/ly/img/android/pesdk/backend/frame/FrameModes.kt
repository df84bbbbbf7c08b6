/*
 * Enums for building tiled frames. FrameLayoutMode and FrameTileMode are parcelled by ordinal in
 * FrameEdges and FrameLayout2, so reordering their constants changes how those parcels decode.
 */
package ly.img.android.pesdk.backend.frame

/** Which sides of a tiled frame lie inside the others at the corners. */
enum class FrameLayoutMode {
    /** The top and bottom strips span the whole width; left and right lie between them. */
    HorizontalInside,

    /** The left and right strips span the whole height; top and bottom lie between them. */
    VerticalInside
}

/** How the middle image of an edge fills its strip. */
enum class FrameTileMode {
    /** One image stretched over the strip. */
    Stretch,

    /** The image repeated along the strip at the strip's thickness. */
    Repeat
}

/** The direction an edge strip runs in. */
enum class FrameBuildMode {
    Horizontal,
    Vertical
}
