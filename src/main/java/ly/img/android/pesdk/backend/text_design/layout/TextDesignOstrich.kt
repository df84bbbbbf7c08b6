/*
 * Block design in which every row of a layout shares one font, drawn from pseudoFontRandom at the
 * start of createLayout and returned by pickFont for any index. The font field carries that choice
 * from createLayout into the pickFont calls made during the same layout; before the first layout
 * it holds FontAsset.DEFAULT.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.text_design.model.TextDesignBanderole
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextRow
import ly.img.android.pesdk.backend.text_design.type.Words

class TextDesignOstrich : TextDesignBlocks {

    var font: FontAsset = FontAsset.DEFAULT

    constructor(
        identifier: String,
        fonts: List<String>,
        banderoles: List<TextDesignBanderole>
    ) : super(identifier, fonts, banderoles)

    /**
     * Parcel constructor
     *
     * @param parcel the parcel to read from
     */
    constructor(parcel: Parcel) : super(parcel)

    override fun pickFont(index: Int, words: Words): FontAsset {
        return font
    }

    override fun createLayout(text: String): TextDesignLayoutData {
        // Picked before delegating so that the pickFont calls made during layout all see the new
        // font.
        font = pseudoFontRandom.pick()
        return super.createLayout(text)
    }

    /**
     * The mask type is ignored.
     */
    override fun createMaskRow(words: Words, type: TextMaskType, lineHeight: Float, attributes: TextDesignAttributes): TextRow {
        return TextRow(words, lineHeight, attributes)
    }

    companion object {
        val ostrichFonts = listOf("imgly_font_ostrich_sans_heavy", "imgly_font_ostrich_sans_bold", "imgly_font_ostrich_sans_black")

        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignOstrich> {
            override fun createFromParcel(source: Parcel) = TextDesignOstrich(source).also {
                // The font is not read from the parcel; a restored design uses the default until
                // its next createLayout.
                it.font = FontAsset.DEFAULT
            }
            override fun newArray(size: Int) = arrayOfNulls<TextDesignOstrich>(size)
        }
    }
}
