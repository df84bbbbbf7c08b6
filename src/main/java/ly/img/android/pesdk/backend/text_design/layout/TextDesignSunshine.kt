/*
 * Design that uppercases its text, chooses fonts by word length and frames the text rows with a
 * decorative image row above and below. At most one text row per layout is swapped for a row
 * flanked by two decorative images, decided at random. createRow depends on state set earlier in
 * the same layout: imageInserted cleared by createLayout and lineCount recorded by finishLines.
 * Random choices come from generators registered with randomPool; TextDesignParticles instances
 * skip the outer image rows and keep their first and last lines as plain text.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import com.alrolio.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.random.ListRandom
import ly.img.android.pesdk.backend.random.RandomChanceGenerator
import ly.img.android.pesdk.backend.random.RangeRandom
import ly.img.android.pesdk.backend.random.addToPool
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextRow
import ly.img.android.pesdk.backend.text_design.model.row.image.ImageRow
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowImage
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * A Design Layout
 */
open class TextDesignSunshine : TextDesign {

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor(parcel: Parcel) : super(parcel)

    constructor() : this("imgly_text_design_sunshine", defaultFonts)

    init {
        spacing = 2f / 60f
        with(frame) {
            setTopClamped(0f)
            setLeftClamped(0f)
            clampBottom(0f)
            setRightClamped(0f)
        }
    }

    open fun pickDecorativeImages(): Array<ImageSource> {
        // The range is 0..1, so only the two branches below are reached.
        val index = pseudoRandomLineDecorativeType.pick()

        return when (index) {
            0 -> {
                val decor1 = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_03)
                val decor2 = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_04)
                arrayOf(decor1, decor2)
            }
            1 -> {
                val decor1 = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_07)
                val decor2 = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_08)
                arrayOf(decor1, decor2)
            }
            else -> throw RuntimeException("RandomOutOfRange")
        }
    }

    final override fun pickFont(index: Int, words: Words): FontAsset {
        val cleanChars = words.countNumberOfCharacters()
        val fonts = when {
            // With the default fonts, 0 to 3 characters leave [cookie, cookie, montserrat], so
            // index 4 picks 4 % 3 = 1, cookie; a filter that matches nothing makes the modulo
            // throw.
            cleanChars in 0..3 -> fonts.filter { shortWordFonts.contains(it.id) }
            // Exactly four characters leave only montserrat light in the default set.
            cleanChars == 4 -> fonts.filter { fourCharFonts.contains(it.id) }
            else -> fonts.asList()
        }
        return fonts[index % fonts.size]
    }

    /**
     * Set by finishLines and compared with the row index in createRow to find the last line.
     */
    var lineCount = 0

    final override fun createLayout(text: String): TextDesignLayoutData {
        // Reset so each layout may insert one image row again.
        imageInserted = false
        return super.createLayout(text)
    }

    final override fun createRows(lines: ArrayList<Words>, lineHeight: Float): ArrayList<TextDesignRow> {
        val rows = super.createRows(lines, lineHeight)
        if (this is TextDesignParticles) return rows
        // Two independent draws, so the top and bottom rows may use the same image.
        val firstRowType = pseudoRandomRowType.pick()
        val lastRowType = pseudoRandomRowType.pick()

        // The second argument is lineHeight * rowScale; with the default 1/16, a line height of 64
        // gives 4.
        rows.add(0, ImageRow(lineHeight, lineHeight * rowScale, firstRowType, false).apply {
            updateElements()
        })

        rows.add(ImageRow(lineHeight, lineHeight * rowScale, lastRowType, false).apply {
            updateElements()
        })

        return rows
    }

    final override fun finishLines(inputLines: ArrayList<Words>): ArrayList<Words> {
        // Lines pass through unchanged; only their count is kept.
        lineCount = inputLines.size
        return inputLines
    }

    final override fun normalizeText(inputText: String) = super.normalizeText(inputText).uppercase()

    var imageInserted: Boolean = false

    final override fun createRow(words: Words, index: Int, lineHeight: Float, attributes: TextDesignAttributes): TextDesignRow {
        val correctedText = when (attributes.font.id) {
            "imgly_font_cookie_regular" ->
                words.copyInLowerCase()
            "imgly_font_permanent_marker" ->
                words.copyInUpperCase()
            else -> words
        }
        // When this is a TextDesignParticles, the first and last rows stay plain text, e.g.
        // indices 0 and 2 of three lines.
        val isBorderLine = (this is TextDesignParticles && (index == 0 || index == lineCount - 1))

        // A text row is returned when the chance generator returns true, an image row was already
        // inserted, or the line is a border line; otherwise this row becomes the one image row.
        if (imageChanceRandom.nextBoolean() || imageInserted || isBorderLine) {
            return TextRow(correctedText, lineHeight, attributes)
        }

        imageInserted = true

        // pickDecorativeImages returns a pair; the first image goes to firstImage and the second
        // to secondImage.
        val boarders = pickDecorativeImages()
        val circleImage = boarders[0]
        val alignImage = boarders[1]
        val alignPos = TextDesignRowImage.ImagePosition.left

        return TextDesignRowImage(correctedText, lineHeight, attributes)
            .also {
                it.firstImage = circleImage
                it.secondImage = alignImage
                it.imagePosition = alignPos
            }
    }

    open var rowScale = defaultRowScale

    val imageChanceRandom: RandomChanceGenerator = RandomChanceGenerator(1).addToPool(randomPool)

    val pseudoRandomRowType: ListRandom<ImageSource> = ListRandom<ImageSource> { rowImages }.addToPool(randomPool)

    val pseudoRandomLineDecorativeType: RangeRandom = RangeRandom { 0..1 }.addToPool(randomPool)

    companion object {
        // Cookie is listed twice, so for longer words the rows cycle permanent marker, cookie,
        // cookie, montserrat, which gives cookie half of the rows.
        val defaultFonts = listOf("imgly_font_permanent_marker", "imgly_font_cookie_regular", "imgly_font_cookie_regular", "imgly_font_montserrat_light")
        val shortWordFonts = listOf("imgly_font_montserrat_light", "imgly_font_cookie_regular")
        val fourCharFonts = listOf("imgly_font_montserrat_light")
        val rowImages = listOf(
                ImageRow.DECORATIVE_01,
                ImageRow.DECORATIVE_02,
                ImageRow.DECORATIVE_05,
                ImageRow.DECORATIVE_06
        )

        /** Scale of the top and bottom image rows relative to the line height */
        const val defaultRowScale = 1f / 16f

        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignSunshine> {
            override fun createFromParcel(source: Parcel) = TextDesignSunshine(source)
            override fun newArray(size: Int) = arrayOfNulls<TextDesignSunshine?>(size)
        }
    }
}
