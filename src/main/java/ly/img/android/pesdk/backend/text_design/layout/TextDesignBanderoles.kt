/*
 * Builds banderole-style block layouts: fonts cycle by row index, the line count is capped by
 * character count and trimmed from the inherited estimate, and rows in two specific fonts are
 * lowercased before becoming plain text rows. Each createLayout call resets spacing before
 * delegating, so every pass uses the same value.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import kotlin.math.max
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.text_design.model.TextDesignBanderole
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextRow
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignBanderoles : TextDesignBlocks {

    constructor(parcel: Parcel) : super(parcel)

    constructor(
        identifier: String,
        fonts: List<String>,
        banderoles: List<TextDesignBanderole>
    ) : super(identifier, fonts, banderoles)

    init {
        // Kotlin runs this block in both secondary constructors after the super call, so the frame
        // is zeroed whichever way the object is built.
        frame.set(0f, 0f, 0f, 0f)
    }

    final override fun pickFont(index: Int, words: Words): FontAsset {
        // With two fonts, index 3 gives fonts[1]; an empty list makes the modulo throw.
        return fonts[index % fonts.size]
    }

    final override fun createLayout(text: String): TextDesignLayoutData {
        spacing = 2f / 60f
        return super.createLayout(text)
    }

    final override fun maxLineCount(words: Words): Int {
        // Integer division: 12 characters allow 2 lines, and anything under 10 characters allows
        // 1.
        return max(words.countNumberOfCharacters() / 5, 1)
    }

    final override fun estimateLineCount(words: Words): Int {
        // An estimate of 4 becomes 2 (2.8 truncated); an estimate of 1 becomes 0 and is raised to
        // 1.
        return max((super.estimateLineCount(words) * 0.7f).toInt(), 1)
    }

    override fun createRow(words: Words, index: Int, lineHeight: Float, attributes: TextDesignAttributes): TextDesignRow {
        val correctedText = when (attributes.font.id) {
            "imgly_font_handycheera_regular", "imgly_font_allison_regular" ->
                words.copyInLowerCase()
            else -> words
        }
        return TextRow(correctedText, lineHeight, attributes)
    }

    companion object {
        val banderoleFonts = listOf("imgly_font_handycheera_regular", "imgly_font_rasa_regular")
        val banderoles = listOf(
                TextDesignBanderole.CELEBRATE_01,
                TextDesignBanderole.CELEBRATE_02
        )

        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignBanderoles> {
            override fun createFromParcel(source: Parcel) = TextDesignBanderoles(source)
            override fun newArray(size: Int) = arrayOfNulls<TextDesignBanderoles>(size)
        }
    }
}
