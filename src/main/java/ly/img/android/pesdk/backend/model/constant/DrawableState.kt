/*
 * Wraps a drawable state set as a Parcelable value. Equality and hashing compare the array
 * contents, so equal sets work as map keys.
 */
package ly.img.android.pesdk.backend.model.constant

import android.os.Parcel
import android.os.Parcelable

/**
 * A drawable state set (android.R.attr.state_* values) an image source can be drawn in.
 */
class DrawableState(state: IntArray?) : Parcelable {

    /**
     * A null array becomes an empty one, so state is never null.
     */
    @JvmField
    val state: IntArray = state ?: IntArray(0)

    /**
     * createIntArray may return null, and the main constructor turns that into an empty array.
     */
    private constructor(parcel: Parcel) : this(parcel.createIntArray())

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeIntArray(state)
    }

    /**
     * Compares element by element in order: the arrays [1, 2] and [2, 1] are not equal. hashCode
     * agrees with this.
     */
    override fun equals(other: Any?): Boolean = other is DrawableState && other.state.contentEquals(state)

    override fun hashCode(): Int = state.contentHashCode()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DrawableState> = object : Parcelable.Creator<DrawableState> {
            override fun createFromParcel(source: Parcel) = DrawableState(source)
            override fun newArray(size: Int): Array<DrawableState?> = arrayOfNulls(size)
        }
    }
}
