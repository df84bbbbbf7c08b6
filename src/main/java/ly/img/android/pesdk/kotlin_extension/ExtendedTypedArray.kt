/*
 * Finds a TypedArray value by attribute id: the id's position in the attrs list given at
 * construction is used as the array index.
 */
package ly.img.android.pesdk.kotlin_extension

import android.content.res.TypedArray
import android.util.TypedValue
import androidx.annotation.AttrRes

/**
 * A [TypedArray] read by attribute id instead of by index.
 *
 * @param attrs the attribute ids the array was obtained for, in its order.
 */
class ExtendedTypedArray(val typedArray: TypedArray, private val attrs: IntArray) {

    /**
     * The value the array holds for [attrId], or null if it holds none.
     */
    fun getTypedValue(@AttrRes attrId: Int): TypedValue? {
        val index = attrs.indexOf(attrId)
        // An id missing from the list and an attribute with no value both give null.
        if (index < 0 || !typedArray.hasValue(index)) return null
        return TypedValue().also { typedArray.getValue(index, it) }
    }
}
