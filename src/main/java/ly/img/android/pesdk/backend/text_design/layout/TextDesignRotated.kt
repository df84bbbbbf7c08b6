/*
 * Lays out uppercase text between two decorative form rows. createRows takes the base rows, which
 * createRow builds as plain TextRows with scale -0.10. It then puts one randomly typed
 * TextDesignRowForm before them and one after. Both constructors set the same spacing and frame
 * clamps (0.10 at the top, zero elsewhere) and register rowTypeRandom in randomPool.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.random.ArrayRandom
import ly.img.android.pesdk.backend.random.addToPool
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextRow
import ly.img.android.pesdk.backend.text_design.model.row.shearing.TextDesignRowForm
import ly.img.android.pesdk.backend.text_design.type.Words

class TextDesignRotated : TextDesign {

  constructor() : super("imgly_text_design_rotated", defaultFonts) {
    spacing = .05f / 6f
    frame.setTopClamped(.10f)
    frame.setLeftClamped(.00f)
    frame.clampBottom(.00f)
    frame.setRightClamped(.00f)

    rowTypeRandom.addToPool(randomPool)
  }

  constructor(parcel: Parcel) : super(parcel) {
    spacing = .05f / 6f
    frame.setTopClamped(.10f)
    frame.setLeftClamped(.00f)
    frame.clampBottom(.00f)
    frame.setRightClamped(.00f)

    rowTypeRandom.addToPool(randomPool)
  }


  /**
   * Though declared below the constructors, this initializer runs before their bodies, so
   * rowTypeRandom exists when they call addToPool.
   */
  private val rowTypeRandom = ArrayRandom {
    arrayOf(
        TextDesignRowForm.FormType.rect,
        TextDesignRowForm.FormType.doubleRect,
        TextDesignRowForm.FormType.doubleRectFirstPunctuated,
        TextDesignRowForm.FormType.doubleRectSecondPunctuated
    )
  }

  override fun createRows(lines: ArrayList<Words>, width: Float): ArrayList<TextDesignRow> {
    val list = super.createRows(lines, width)
    // The two form types are drawn independently, so the top and bottom forms can match.
    val typeA = rowTypeRandom.pick()
    val typeB = rowTypeRandom.pick()

    val rowA = TextDesignRowForm(width, 30f, -.10f, typeA)
    rowA.updateElements()

    val rowB = TextDesignRowForm(width, 30f, -.10f, typeB)
    rowB.updateElements()


    // form rows above and below the text
    list.add(0, rowA)
    list.add(rowB)
    // For three lines of text this returns five rows: rowA at index 0, the three text rows, then
    // rowB last.
    return list
  }

  override fun normalizeText(inputText: String): String {
    // Uppercasing happens after the base normalization; Kotlin's uppercase() uses the invariant
    // locale, so the result does not depend on the device language.
    return super.normalizeText(inputText).uppercase()
  }

  override fun createRow(words: Words, lineIndex: Int, width: Float, attributes:
  TextDesignAttributes): TextDesignRow {
    // lineIndex is unused here, so every text row is built the same way and gets the same -0.10
    // scale as the form rows.
    return TextRow(
        words,
        width,
        attributes
    ).also { it.scale = -.10f }
  }

  companion object {
    val defaultFonts = listOf("imgly_font_outfit_bold")

    @JvmField
    val CREATOR = object : Parcelable.Creator<TextDesignRotated> {
      override fun createFromParcel(source: Parcel): TextDesignRotated? {
        return TextDesignRotated(source)
      }

      override fun newArray(size: Int): Array<TextDesignRotated?> {
        return arrayOfNulls(size)
      }
    }
  }
}
