/*
 * Carries the result of a text design layout: insets, scale, rows and an optional background
 * renderer. text and lines are plain constructor parameters, not properties, so the class does not
 * keep them.
 */
package ly.img.android.pesdk.backend.text_design.model

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.background.BackgroundRenderer
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words

class TextDesignLayoutData(
    text: String,
    lines: ArrayList<Words>,
    val relativeInsets: MultiRect,
    val scale: Float,
    val rows: List<TextDesignRow>,
    val background: BackgroundRenderer?,
) {
}
