package ly.img.android.pesdk.utils

import android.content.Context
import android.util.TypedValue
import androidx.annotation.ArrayRes
import androidx.annotation.AttrRes
import ly.img.android.SdkUtils

/**
 * Loads classes named in resources: the operator stacks are string arrays of class names.
 */
object ClassArrayLoader {

    /**
     * The classes named by the string array [arrayRes], in order; an item that refers to another
     * array resource is replaced by that array's classes.
     *
     * @throws ClassNotFoundException if a named class is missing
     * @throws ClassCastException if a named class is not a [type]
     */
    @JvmStatic
    fun <T> recursiveClassArrayLoad(@ArrayRes arrayRes: Int, type: Class<T>): Array<Class<out T>> {
        val result = ArrayList<Class<out T>>()
        load(arrayRes, type, result)
        @Suppress("UNCHECKED_CAST")
        return result.toArray(arrayOfNulls<Class<out T>>(0)) as Array<Class<out T>>
    }

    private fun <T> load(arrayRes: Int, type: Class<T>, into: MutableList<Class<out T>>) {
        val resources = SdkUtils.getAppResources()
        val array = resources.obtainTypedArray(arrayRes)
        try {
            for (i in 0 until array.length()) {
                val reference = array.peekValue(i)
                if (reference != null && reference.resourceId != 0 &&
                    resources.getResourceTypeName(reference.resourceId) == "array"
                ) {
                    load(reference.resourceId, type, into)
                } else {
                    val name = array.getString(i) ?: continue
                    into.add(Class.forName(name).asSubclass(type))
                }
            }
        } finally {
            array.recycle()
        }
    }

    /** The colour the theme of [context] gives the attribute [attr]. */
    @JvmStatic
    fun getColorFromAttr(@AttrRes attr: Int, context: Context): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }
}
