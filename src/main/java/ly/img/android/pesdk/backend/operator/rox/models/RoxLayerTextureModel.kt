/*
 * Mutable contract: setTexture takes a result texture and answers with a RequestResult, the type
 * that result exposes, while setDirty says whether that result must be regenerated.
 */
package ly.img.android.pesdk.backend.operator.rox.models

import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.RecyclableNode

/**
 * The answer of an operation: the texture it rendered, read by the next step as its source
 * (the readable form of the shrunk `models.e`).
 */
interface RoxLayerTextureModel : RecyclableNode {
    val result: RequestResult
    fun setTexture(result: GlTexture): RequestResult
    fun setDirty(mustRegenerate: Boolean)
}
