/*
 * A single-method contract: a recyclable node whose getChunkSource returns a non-null Request2.
 */
package ly.img.android.pesdk.backend.operator.rox.models

import ly.img.android.pesdk.backend.model.chunk.RecyclableNode

/**
 * A request handed back along the operation chain for the source of a step (the readable form
 * of the shrunk `models.b`).
 */
interface RoxLayerCombineModel : RecyclableNode {
    fun getChunkSource(): Request2
}
