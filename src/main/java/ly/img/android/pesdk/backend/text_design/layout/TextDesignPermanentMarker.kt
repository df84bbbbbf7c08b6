package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * This class is specialized for the use of the "Permanent Marker" font only.
 */
class TextDesignPermanentMarker : TextDesignRandomMasked {
  //region Init

  /**
   * simple constructor which set the given configuration to this object.
   */
  constructor(parcel: Parcel) : super(parcel)

  constructor(identifier: String, fonts: List<String> = permanentMarkerFonts) : super(identifier, fonts)

  //endregion

  /**
   * Lines with fewer than 15 characters may also use an additional mask.
   *
   * @param words are the words of this line
   * @return the masks this line may stretch on.
   */
  final override fun getMasks(words: Words): List<Mask> {
    // The count covers every character of the row's words; a line of 14 characters can also pick
    // MASK_O, a line of 15 cannot.
    return if (words.countNumberOfCharacters() < 15) {
      shortTextMasks
    } else {
      longTextMasks
    }
  }

  //endregion
  companion object {
    val permanentMarkerFonts = listOf(
        "imgly_font_permanent_marker"
    )

    /**
     * Long lines pick only from L and N; short lines pick from these two and also O.
     */
    val longTextMasks = listOf(
        Mask.MASK_L,
        Mask.MASK_N
    )

    val shortTextMasks = listOf(
        Mask.MASK_L,
        Mask.MASK_N,
        Mask.MASK_O
    )

    /**
     * CREATOR
     */
    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignPermanentMarker> = object : Parcelable.Creator<TextDesignPermanentMarker> {
      override fun createFromParcel(source: Parcel): TextDesignPermanentMarker = TextDesignPermanentMarker(source)
      override fun newArray(size: Int): Array<TextDesignPermanentMarker?> = arrayOfNulls(size)
    }
  }


}
