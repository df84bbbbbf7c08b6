/*
 * Builds text design rows for a blocks-light layout that reports legacyVersion 3.5. createRows
 * turns each line of words into one row, using pickFont with the line index and the fixed value
 * 30, and refreshes each row's elements before returning.
 */
package ly.img.android.pesdk.backend.text_design.layout.legacy

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.SemVersion
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words

class LegacyTextLayout : TextDesignBlocksLight {
    constructor() : super()
    constructor(parcel: Parcel) : super(parcel)

    /**
     * Rows keep the order and index of the input lines, so an empty list gives an empty result;
     * updateElements runs inside apply, so each row is already updated when the list is returned.
     */
    override fun createRows(lines: ArrayList<Words>, scale: Float): ArrayList<TextDesignRow> {
        return ArrayList(lines.indices.map { index ->
            createRow(
                lines[index],
                index,
                scale,
                TextDesignAttributes(
                    pickFont(index, lines[index]),
                    30
                )
            ).apply {
                updateElements()
            }
        })
    }

    override val legacyVersion: SemVersion = SemVersion(3, 5)

    companion object {
        // Lets Android recreate the layout from a Parcel through the Parcel constructor.
        @JvmField val CREATOR: Parcelable.Creator<LegacyTextLayout> = object : Parcelable.Creator<LegacyTextLayout> {
            override fun createFromParcel(source: Parcel): LegacyTextLayout = LegacyTextLayout(source)

            override fun newArray(size: Int): Array<LegacyTextLayout?> = arrayOfNulls(size)
        }
    }
}
