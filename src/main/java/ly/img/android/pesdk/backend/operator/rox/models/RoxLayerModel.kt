/*
 * Read-only contract for a render request: every member is a val, so callers can read but not set
 * the region, transformation, scale and pixel size. As a RecyclableNode it can also be recycled.
 */
package ly.img.android.pesdk.backend.operator.rox.models

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclableNode
import ly.img.android.pesdk.backend.model.chunk.Transformation2

/**
 * What an operation is asked to render: the region of the image ([chunkData]), its crop
 * transformation, the sample scale and the pixel size that gives; [isReady] marks a preview
 * request (the readable form of the shrunk `models.d`).
 */
interface RoxLayerModel : RecyclableNode {
    val chunkData: MultiRect
    val cropRect: Transformation2
    val isReady: Boolean
    val scale: Float
    val width: Int
    val height: Int
}
