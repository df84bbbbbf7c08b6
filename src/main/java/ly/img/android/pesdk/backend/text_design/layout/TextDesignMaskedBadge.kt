/*
 * Lays out text as badge rows: each createRow call picks one of the four BADGE masks from rowTypes
 * and builds a MaskedRow with centered text, mask insets scaled to the row width, a square size
 * and a random flip. Both constructors register the two random sources in randomPool, so a design
 * restored from a Parcel uses the same sources as a new one.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.ListRandom
import ly.img.android.pesdk.backend.random.RandomChanceGenerator
import ly.img.android.pesdk.backend.random.addToPool
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.masked.MaskedRow
import ly.img.android.pesdk.backend.text_design.type.Words

class TextDesignMaskedBadge : TextDesignMasked {

  private val rowTypeRandom = ListRandom { rowTypes }

  private val pseudoRandomIndex = RandomChanceGenerator(1)


  constructor() : super("imgly_text_design_masked_badge", defaultFonts) {
    rowTypeRandom.addToPool(randomPool)
    pseudoRandomIndex.addToPool(randomPool)
  }

  constructor(parcel: Parcel) : super(parcel) {
    rowTypeRandom.addToPool(randomPool)
    pseudoRandomIndex.addToPool(randomPool)
  }

  override fun createRow(words: Words, lineIndex: Int, width: Float, attributes:
  TextDesignAttributes): TextDesignRow {
    // Each call draws on its own, so neighbouring rows may repeat a shape.
    val rowType = rowTypeRandom.pick()

    // This changes the passed attributes object itself, so it stays centered for the caller too.
    attributes.alignment = Paint.Align.CENTER
    // Insets are copied before scaling, which leaves the shared mask untouched; a relative inset
    // of 0.1 at width 200 becomes 20.
    return MaskedRow(
        words,
        width,
        attributes,
        rowType.image,
        MultiRect.obtainCopy(rowType.relativeInsets).apply { scaleBy(width) },
        rowType.area
    ).also {
      // keep the badge square
      it.size.height = it.size.width
      it.flipped = pseudoRandomIndex.nextBoolean()
    }
  }

  companion object {
    val defaultFonts = listOf("imgly_font_outfit_bold")


    val rowTypes = listOf(
        TextDesignMasked.Mask.BADGE_1,
        TextDesignMasked.Mask.BADGE_2,
        TextDesignMasked.Mask.BADGE_3,
        TextDesignMasked.Mask.BADGE_4
    )

    @JvmField
    val CREATOR = object : Parcelable.Creator<TextDesignMaskedBadge> {
      override fun createFromParcel(source: Parcel): TextDesignMaskedBadge? {
        return TextDesignMaskedBadge(source)
      }

      override fun newArray(size: Int): Array<TextDesignMaskedBadge?> {
        return arrayOfNulls(size)
      }
    }
  }
}
