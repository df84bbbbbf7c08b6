/*
 * Fixes the three hooks that TextDesignRandomMasked.createRow calls for each line. Alignment is
 * always centered, the visibility flag is always true, and the mask is drawn from the three
 * centered masks whatever the words are. Only the choice of mask stays random.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * This design centers every row and always shows the masked row.
 */
class TextDesignCenteredMarker : TextDesignRandomMasked {
  //region Init

  /**
   * simple constructor which set the given configuration to this object.
   */
  constructor(parcel: Parcel) : super(parcel)

  constructor(identifier: String, fonts: List<String> = permanentMarkerCookieFonts) : super(identifier, fonts)

  //endregion


  final override fun getAlign(): Paint.Align {
    // createRow writes this value into attributes.alignment, replacing the LEFT default.
    return Paint.Align.CENTER
  }

  final override fun isRandomFlagged(): Boolean {
    // The inherited randomFlag generator is never consulted, so every row created by this design
    // is visible.
    return true
  }

  final override fun getMasks(words: Words): List<Mask> {
    // The words are ignored here, and createRow picks a mask using randomIndex with a bound of 3.
    return centeredMasks
  }
  //endregion
  companion object {
    val permanentMarkerCookieFonts = listOf(
        "imgly_font_permanent_marker",
        "imgly_font_cookie_regular",
        "imgly_font_cookie_regular"
    )

    val centeredMasks = listOf(
        Mask.MASK_P,
        Mask.MASK_Q,
        Mask.MASK_R
    )

    /**
     * CREATOR
     */
    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignCenteredMarker> = object : Parcelable.Creator<TextDesignCenteredMarker> {
      override fun createFromParcel(source: Parcel): TextDesignCenteredMarker = TextDesignCenteredMarker(source)
      override fun newArray(size: Int): Array<TextDesignCenteredMarker?> = arrayOfNulls(size)
    }
  }


}
