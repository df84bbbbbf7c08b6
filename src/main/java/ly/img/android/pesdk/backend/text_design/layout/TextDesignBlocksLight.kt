/*
 * Light block design with one font that places the inherited rows between two form rows, a long
 * line on top and a long-and-short line at the bottom, and builds mask rows as plain text rows
 * whatever the mask type. The no-argument constructor supplies the identifier, this font list and
 * the inherited default banderoles.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextRow
import ly.img.android.pesdk.backend.text_design.model.row.shearing.TextDesignRowForm
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignBlocksLight : TextDesignBlocks {

    /**
     * Default constructor
     */
    constructor() : super("imgly_text_design_blocks_light", blocksLightFonts, TextDesignBlocks.defaultBanderoles)

    /**
     * Creates the design from a parcel
     *
     * @param parcel the parcel to read this class from
     */
    constructor(parcel: Parcel) : super(parcel)

    override fun createRows(lines: ArrayList<Words>, lineHeight: Float): ArrayList<TextDesignRow> {
        val rows = super.createRows(lines, lineHeight)
        // Inserted at index 0 so it comes before every text row; its second argument is 3.2% of
        // the line height, 3.2 for a height of 100.
        rows.add(0, TextDesignRowForm(lineHeight, 0.032f * lineHeight, TextDesignRowForm.FormType.longLine).apply {
            updateElements()
        })
        // Appended after all other rows, with 8% of the line height as its second argument.
        rows.add(TextDesignRowForm(lineHeight, 0.080f * lineHeight, TextDesignRowForm.FormType.longAndShortLine).apply {
            updateElements()
        })
        return rows
    }

    final override fun createMaskRow(words: Words, type: TextMaskType, lineHeight: Float, attributes: TextDesignAttributes): TextRow {
        return TextRow(words, lineHeight, attributes)
    }

    companion object {
        val blocksLightFonts = listOf("imgly_font_sue_ellen_francisco")

        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignBlocksLight> {
            override fun createFromParcel(source: Parcel) = TextDesignBlocksLight(source)
            override fun newArray(size: Int) = arrayOfNulls<TextDesignBlocksLight>(size)
        }
    }
}
