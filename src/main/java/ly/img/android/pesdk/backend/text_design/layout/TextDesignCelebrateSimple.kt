/*
 * Builds a celebration-style text design on top of the banderole layout. It places a randomly
 * picked celebration image row above the text rows and may switch the font or use a masked row for
 * short text. Both constructors share the init block and the random generators. Both generators
 * join randomPool, so their picks are drawn from the same pool as the parent layout's own
 * randomness. layoutWithHeader lets the parent lay out the text, then prepends the image row. The
 * parent calls createRow for each row it builds.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.random.ListRandom
import ly.img.android.pesdk.backend.random.RandomChanceGenerator
import ly.img.android.pesdk.backend.random.addToPool
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.image.ImageRow
import ly.img.android.pesdk.backend.text_design.type.Words

class TextDesignCelebrateSimple : TextDesignBanderoles {

    // Values ===================================================================================

    companion object {
        @JvmField
        val fontNames = listOf("imgly_font_allison_regular", "imgly_font_rasa_regular")

        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignCelebrateSimple> = object : Parcelable.Creator<TextDesignCelebrateSimple> {
            override fun createFromParcel(source: Parcel) =
                TextDesignCelebrateSimple(source)

            override fun newArray(size: Int): Array<TextDesignCelebrateSimple?> {
                return arrayOfNulls(size)
            }
        }

    }

    // Constructor ==============================================================================

    constructor() : super(
        "imgly_text_design_celebrate_simple",
        fontNames,
        TextDesignBanderoles.banderoles
    )

    /**
     * Restores a design from a parcel, as CREATOR does. The init block below still runs
     * afterwards.
     */
    constructor(parcel: Parcel) : super(parcel)

    // Runs for both constructors, before the random generators are created
    init {
        frame.set(0.0f, 0.0f, 0.0f, 0.0f)
    }

    // Rendering ================================================================================

    val imageSources: List<ImageSource> = listOf(
        ImageRow.CELEBRATE_03,
        ImageRow.CELEBRATE_04,
        ImageRow.CELEBRATE_05
    )

    /**
     * The lambda supplies the three celebration images. Adding the generator to randomPool ties
     * its picks to the pool's shared randomness.
     */
    val randomImages = ListRandom({ imageSources }).addToPool(randomPool)

    val randomFlag = RandomChanceGenerator(2).addToPool(randomPool)

    override fun layoutWithHeader(
        lines: ArrayList<TextDesignRow>,
        height: Float
    ): ArrayList<TextDesignRow> {
        // create an image row
        val image = randomImages.pick()
        // The second argument is half the header height, so a height of 100 gives 50.
        val row = ImageRow(height, height * 0.5f, image, true)
        row.updateElements()
        val list = super.layoutWithHeader(lines, height)
        // Inserting at index 0 puts the image above every row that the parent layout produced.
        list.add(0, row)

        return list
    }

    override fun createRow(
        words: Words,
        wordsStart: Int,
        targetRowHeight: Float,
        attributes: TextDesignAttributes
    ): TextDesignRow {


        val countNumberOfCharacters = words.countNumberOfCharacters()
        // With a row such as "Yay" (3 characters), the font is replaced by the asset named by the
        // last entry of fontNames.
        if (countNumberOfCharacters < 4) {
            val item =
                assetConfig.getAssetById(
                    FontAsset::class,
                    fontNames.last()
                ) as FontAsset
            attributes.font = item
        }

        // The flag is drawn on every call, even when the condition below fails, so each row
        // consumes one draw from the generator.
        val randFlag = randomFlag.nextBoolean()

        // A masked row needs all three conditions: fewer than 13 characters, not the first line,
        // and a true flag. For example, an 8-character second row with a true flag becomes masked.
        if (countNumberOfCharacters < 13 && !isFirstLine && randFlag) {
            return createMaskRow(
                words,
                TextDesignBlocks.TextMaskType.masked,
                targetRowHeight,
                attributes
            )
        }

        return super.createRow(
            words,
            wordsStart,
            targetRowHeight,
            attributes
        )
    }

}
