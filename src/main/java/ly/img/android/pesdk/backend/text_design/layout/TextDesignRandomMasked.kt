/*
 * Builds each line as a MaskedRow and leaves the per-row choices to three overridable hooks.
 * getMasks supplies the candidate masks, getAlign sets the alignment, and isRandomFlagged sets
 * visibility. Both random sources are added to the inherited randomPool. createRow also overwrites
 * the alignment and line spacing of the attributes it receives before passing them on.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.RandomChanceGenerator
import ly.img.android.pesdk.backend.random.SeededRandom
import ly.img.android.pesdk.backend.random.addToPool
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.masked.MaskedRow
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * This [TextDesignMasked] class may enable and disable the masked row randomly.
 */
open class TextDesignRandomMasked : TextDesignMasked {
  //region Init
  val randomFlag = RandomChanceGenerator(1).addToPool(randomPool)
  /**
   * Chooses which candidate mask each row uses.
   */
  val randomIndex = SeededRandom(0).addToPool(randomPool)

  /**
   * simple constructor which set the given configuration to this object.
   */
  constructor(parcel: Parcel) : super(parcel)

  /**
   * A design created from its identifier alone gets the four Roboto fonts.
   */
  constructor(identifier: String, fonts: List<String> = robotoFonts) : super(identifier, fonts)

  //endregion

  /**
   * implements the creation of a masked row with a randomly picked [TextDesignMasked.Mask].
   */
  final override fun createRow(
      words: Words,
      lineIndex: Int,
      stretchPosition: Float,
      attributes: TextDesignAttributes
  ): TextDesignRow {
    val masks = getMasks(words)

    // The list size is the bound, so defaultMasks gives a bound of 2 and the centered masks give
    // 3.
    val mask = masks[randomIndex.nextInt(masks.size)]

    val align = getAlign()
    attributes.alignment = align
    // Line spacing is forced to 0.9 for every row, whatever value the attributes already held.
    attributes.lineSpacing = .9f
    // The inset rect is built from mask.relativeInsets and scaled by mask.width times
    // stretchPosition. For example, a width of 2 and a stretch of 0.5 scale it by 1.
    return MaskedRow(
        words,
        stretchPosition,
        attributes,
        mask.image,
        MultiRect.obtainCopy(mask.relativeInsets).apply { scaleBy(mask.width * stretchPosition) },
        mask.area
    ).also {
      // autoColor comes from the picked mask.
      it.autoColor = mask.autoColor
      // By default this is a random boolean from randomFlag, and subclasses can make it fixed.
      it.visible = isRandomFlagged()
    }
  }

  final override fun isMasked(): Boolean = false
  //endregion

  //region Override Functions

  open fun getAlign() = Paint.Align.LEFT

  open fun isRandomFlagged() = randomFlag.nextBoolean()

  open fun getMasks(words: Words): List<Mask> {
    // Used by any subclass that does not override getMasks, regardless of the words.
    return defaultMasks
  }
  //endregion

  companion object {
    val defaultMasks = listOf(
        Mask.MASK_K,
        Mask.MASK_M
    )

    val robotoFonts = listOf(
        "imgly_font_roboto_black",
        "imgly_font_roboto_light",
        "imgly_font_roboto_black_italic",
        "imgly_font_roboto_light_italic")

    /**
     * CREATOR
     */
    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignRandomMasked> = object : Parcelable.Creator<TextDesignRandomMasked> {
      override fun createFromParcel(source: Parcel): TextDesignRandomMasked = TextDesignRandomMasked(source)
      override fun newArray(size: Int): Array<TextDesignRandomMasked?> = arrayOfNulls(size)
    }
  }
}
