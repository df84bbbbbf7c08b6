/*
 * Reports a previous step's output: isValid and getSourceType say what it holds, and getTexture
 * and getBitmap, both non-null by declaration, hand it out.
 */
package ly.img.android.pesdk.backend.operator.rox.models

import android.graphics.Bitmap
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.RecyclableNode

/**
 * The source of an operation as the previous step answered it.
 */
interface SourceResultI : RecyclableNode {
    val isValid: Boolean
    fun getSourceType(): Type
    fun getTexture(): GlTexture
    fun getBitmap(): Bitmap

    enum class Type {
        None, GlTexture
    }
}
