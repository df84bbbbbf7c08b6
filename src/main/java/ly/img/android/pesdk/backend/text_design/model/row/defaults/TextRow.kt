/*
 * Lays out a row holding one line of text whose height follows from its width. The text is
 * measured at a reference size and scaled to the text frame's width. The row height becomes that
 * scaled height plus the top and bottom insets. Its single element spans the row's text frame, is
 * shifted down by the top inset and is drawn with fixOffset set.
 */
package ly.img.android.pesdk.backend.text_design.model.row.defaults

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.constant.RectEdge
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextRow(
    words: Words,
    rowSize: Float,
    attributes: TextDesignAttributes
) : TextDesignRow(words, rowSize, attributes) {
    /**
     * Zero on all sides here, while MaskedRow fills it from its image insets so that height and
     * element position include them.
     */
    val textInsets = MultiRect.obtainPermanentSize(0.0f, 0.0f)

    override fun createElements(): ArrayList<TextDesignElement> {
        // Only the first joined entry is used. An empty or missing entry yields no element and
        // leaves size.height as it was, which is zero for a new row.
        val text = words.joined(1)
            .firstOrNull() ?: ""
        if (text.isEmpty())
            return ArrayList()

        val font = DrawableFont(attributes.font)
        val rect = font.measureText(text, 1000.0f)
        // The factor is frame width over measured width. For example, a measurement 2000 wide in a
        // 500 wide frame gives 500 / 2000 = 0.25.
        rect.scaleBy(getTextFrame().width() / rect.width())

        // For example, a scaled height of 200 with insets of 10 at the top and 20 at the bottom
        // gives 230.
        size.height = rect.height() + textInsets.top + textInsets.bottom

        return arrayListOf(
            TextDesignElement(
                text,
                MultiRect.obtainCopy(getTextFrame()).apply {
                    // The element frame spans the full row height, insets included, before being
                    // shifted.
                    bottom = top + size.height
                    applyConstraints(RectEdge.TOP_LEFT)
                    // Moves the element below the top inset. MaskedRow.getElementFrame shifts it
                    // back up while the mask is visible.
                    offset(0.0f, textInsets.top)
                },
                attributes.font,
                fixOffset = true)
        )
    }

}
