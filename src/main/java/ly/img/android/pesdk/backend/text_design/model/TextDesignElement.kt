/*
 * Bundles one piece of text with its frame, font, scale (default 1) and fixOffset flag (default
 * false).
 */
package ly.img.android.pesdk.backend.text_design.model

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FontAsset

public data class TextDesignElement(
    val text: String,
    val frame: MultiRect,
    val font: FontAsset,
    val scale: Float = 1f,
    val fixOffset: Boolean = false,
)
