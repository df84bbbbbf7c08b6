/*
 * Builds the rows of a block-style text design. Each row takes a type from a seeded pick, and
 * banderole rows also pick which banderole. The type decides whether the row is a plain TextRow or
 * a MaskedRow over a solid block or a banderole image. Both pickers sit in randomPool, and the
 * banderole list travels through a parcel after the base design's fields.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.ArrayRandom
import ly.img.android.pesdk.backend.random.addToPool
import ly.img.android.pesdk.backend.text_design.model.TextDesignBanderole
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextRow
import ly.img.android.pesdk.backend.text_design.model.row.masked.MaskedRow
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * Text set in blocks: every row fills the width and is, picked at random (seeded), plain text, text
 * cut out of a solid block, or text on one of the design's [banderoles].
 */
open class TextDesignBlocks : TextDesign {

    /** The banderole images rows can be set on; none means no banderole rows. */
    val banderoles: List<TextDesignBanderole>

    /** Picks the type of each row. */
    protected val rowTypeRandom = ArrayRandom { TextMaskType.values() }.addToPool(randomPool)

    /** Picks the banderole of a banderole row. */
    protected val banderoleRandom = ArrayRandom { banderoles.toTypedArray() }.addToPool(randomPool)

    constructor(identifier: String, fonts: List<String>, banderoles: List<TextDesignBanderole>) : super(identifier, fonts) {
        this.banderoles = banderoles
    }

    constructor(parcel: Parcel) : super(parcel) {
        // A parcel without the list reads back as no banderoles, and createRow then never sets a
        // banderole row.
        banderoles = parcel.createTypedArrayList(TextDesignBanderole.CREATOR) ?: emptyList()
    }

    /** How the text of a row is set. */
    enum class TextMaskType {
        /** Plain text. */
        none,
        /** Text cut out of a solid block. */
        masked,
        /** Text on a banderole image. */
        banderole
    }

    override fun createRow(words: Words, rowIndex: Int, maxWidth: Float, attr: TextDesignAttributes): TextDesignRow {
        var type = rowTypeRandom.pick()
        // With no banderoles, a banderole pick falls back to a solid block, so banderoleRandom is
        // never asked to pick from an empty array.
        if (type == TextMaskType.banderole && banderoles.isEmpty()) type = TextMaskType.masked
        return createMaskRow(words, type, maxWidth, attr)
    }

    /** The row of [words], [lineHeight] wide, set as [type] says. */
    open fun createMaskRow(words: Words, type: TextMaskType, lineHeight: Float, attributes: TextDesignAttributes): TextRow {
        // The when covers every TextMaskType, so adding a type does not compile until it is
        // handled here.
        return when (type) {
            TextMaskType.none -> TextRow(words, lineHeight, attributes)
            // The solid-block row takes the banderole path with BLACK_BACKGROUND as its image.
            TextMaskType.masked -> maskRow(words, TextDesignBanderole.BLACK_BACKGROUND, lineHeight, attributes)
            TextMaskType.banderole -> maskRow(words, banderoleRandom.pick(), lineHeight, attributes)
        }
    }

    private fun maskRow(words: Words, banderole: TextDesignBanderole, width: Float, attributes: TextDesignAttributes): TextRow {
        // The banderole's insets are parts of its width.
        val insets = MultiRect.obtainCopy(banderole.relativeInsets).apply { scaleBy(width) }
        // The scaled insets are in row units: 0.1 on a row 800 wide becomes 80.
        return MaskedRow(words, width, attributes, banderole.image, insets, null)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written after the base fields, the same order the parcel constructor reads them in;
        // changing one side means changing the other.
        dest.writeTypedList(banderoles)
    }

    companion object {
        @JvmField
        val defaultFonts = listOf("imgly_font_open_sans_bold", "imgly_font_oswald_semi_bold", "imgly_font_archivo_black")

        @JvmField
        val defaultBanderoles = listOf(TextDesignBanderole.SMALL, TextDesignBanderole.BLACK_BACKGROUND)

        /**
         * Android finds this by the field name CREATOR and rebuilds the design through the parcel
         * constructor.
         */
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignBlocks> {
            override fun createFromParcel(source: Parcel) = TextDesignBlocks(source)
            override fun newArray(size: Int) = arrayOfNulls<TextDesignBlocks>(size)
        }
    }
}
