/*
 * Keeps theme attribute values keyed by attribute id, each starting from a default and later
 * updated from an ExtendedTypedArray. The get...Attribute methods create one attribute object per
 * id and return that same object on later calls. Calling readFrom on an attribute records whether
 * the array holds a value for its id and converts the raw TypedValue to the attribute's type; when
 * no value is found, the current value is kept. setAttributeValue changes only attributes the
 * array did not bind, so values read from the theme take precedence over values set in code.
 */
package ly.img.android.pesdk.kotlin_extension

import android.content.res.Resources
import android.util.TypedValue
import androidx.annotation.AttrRes
import kotlin.math.roundToInt
import kotlin.reflect.KProperty

class ThemeAttributeReader(attrs: IntArray) {

    /**
     * One entry per attribute id. The get... methods fill it, and setAttributeValue throws for any
     * id not in it.
     */
    private val attributes = HashMap<Int, ThemeAttribute>()

    open class ThemeAttribute constructor(val attrId: Int) {
        var value: Any? = null
        // Set by readFrom to whether the typed array has a value for attrId. While true,
        // setAttributeValue leaves value alone.
        var bound = false

        // Subclasses call this first and then parse the value themselves.
        open fun readFrom(extendedTypedArray: ExtendedTypedArray) {
            bound = extendedTypedArray.typedArray.hasValue(attrId)
        }
    }

    class BooleanAttribute constructor(attrId: Int) : ThemeAttribute(attrId) {
        fun getValue(property: KProperty<*>): Boolean = value as Boolean

        fun setValue(property: KProperty<*>, value: Boolean) {
            this.value = value
        }

        override fun readFrom(extendedTypedArray: ExtendedTypedArray) {
            super.readFrom(extendedTypedArray)

            // Starts from the default or the last set value, so an absent attribute or a TYPE_NULL
            // one keeps it.
            var readValue = value as Boolean
            val attrValue = extendedTypedArray.getTypedValue(attrId)

            if (attrValue != null) {
                when (attrValue.type) {
                    TypedValue.TYPE_NULL -> Unit // Do nothing
                    in TypedValue.TYPE_FIRST_INT..TypedValue.TYPE_LAST_INT -> {
                        // Any nonzero integer-like data reads as true, and 0 reads as false.
                        readValue = attrValue.data != 0
                    }
                    else -> throw RuntimeException("Type mismatch")
                }
            }

            value = readValue
        }
    }

    class IntAttribute constructor(attrId: Int) : ThemeAttribute(attrId) {
        fun getValue(property: KProperty<*>): Int = value as Int

        fun setValue(property: KProperty<*>, value: Int) {
            this.value = value
        }

        override fun readFrom(extendedTypedArray: ExtendedTypedArray) {
            super.readFrom(extendedTypedArray)

            var readValue = value as Int
            val attrValue = extendedTypedArray.getTypedValue(attrId)

            if (attrValue != null) {
                when (attrValue.type) {
                    TypedValue.TYPE_NULL -> Unit // Do nothing
                    in TypedValue.TYPE_FIRST_INT..TypedValue.TYPE_LAST_INT -> {
                        // All integer-like types, including booleans and colors, store their raw
                        // data unchanged.
                        readValue = attrValue.data
                    }
                    TypedValue.TYPE_FLOAT -> {
                        // Floats are rounded to the nearest int, so 2.6 becomes 3.
                        readValue = attrValue.float.roundToInt()
                    }
                    else -> throw RuntimeException("Type mismatch")
                }
            }

            value = readValue
        }
    }

    class FloatAttribute constructor(attrId: Int) : ThemeAttribute(attrId) {
        /**
         * Accepts the same types as IntAttribute but keeps fractions; integer data 4 becomes 4.0,
         * and 2.6 stays 2.6.
         */
        override fun readFrom(extendedTypedArray: ExtendedTypedArray) {
            super.readFrom(extendedTypedArray)

            var readValue = value as Float
            val attrValue = extendedTypedArray.getTypedValue(attrId)

            if (attrValue != null) {
                when (attrValue.type) {
                    TypedValue.TYPE_NULL -> Unit // Do nothing
                    in TypedValue.TYPE_FIRST_INT..TypedValue.TYPE_LAST_INT -> {
                        readValue = attrValue.data.toFloat()
                    }
                    TypedValue.TYPE_FLOAT -> {
                        readValue = attrValue.float
                    }
                    else -> throw RuntimeException("Type mismatch")
                }
            }

            value = readValue
        }
    }

    class DimensionAttribute constructor(attrId: Int) : ThemeAttribute(attrId) {
        fun getValue(property: KProperty<*>): Float = value as Float

        fun setValue(property: KProperty<*>, value: Float) {
            this.value = value
        }

        override fun readFrom(extendedTypedArray: ExtendedTypedArray) {
            super.readFrom(extendedTypedArray)

            var readValue = value as Float
            val attrValue = extendedTypedArray.getTypedValue(attrId)

            if (attrValue != null) {
                when (attrValue.type) {
                    TypedValue.TYPE_NULL -> Unit // Do nothing
                    // Plain numbers are scaled by the display density; a value of 2 with density
                    // 3 gives 6. Dimension values are converted to pixels with the display metrics.
                    in TypedValue.TYPE_FIRST_INT..TypedValue.TYPE_LAST_INT -> {
                        // Uses the system display metrics rather than those of a particular
                        // context.
                        readValue = attrValue.data.toFloat() * Resources.getSystem().displayMetrics.density
                    }
                    TypedValue.TYPE_FLOAT -> {
                        // A float of 1.5 with density 2 gives 3.0.
                        readValue = attrValue.float * Resources.getSystem().displayMetrics.density
                    }
                    TypedValue.TYPE_DIMENSION -> {
                        readValue = TypedValue.complexToDimension(attrValue.data, Resources.getSystem().displayMetrics)
                    }
                    else -> throw RuntimeException("Type mismatch")
                }
            }

            value = readValue
        }
    }

    /**
     * An id that is already registered returns its existing attribute and ignores defaultValue. A
     * ClassCastException is thrown if that id was registered as another kind.
     */
    fun getBooleanAttribute(@AttrRes attrId: Int, defaultValue: Boolean): BooleanAttribute = attributes.getOrPut(attrId) {
        BooleanAttribute(attrId).also {
            it.value = defaultValue
            attributes[attrId] = it
        }
    } as BooleanAttribute

    /**
     * The parameter order here is defaultValue first, then attrId, which is the reverse of
     * getBooleanAttribute.
     */
    fun getDimensionAttribute(defaultValue: Float, @AttrRes attrId: Int): DimensionAttribute = attributes.getOrPut(attrId) {
        DimensionAttribute(attrId).also {
            it.value = defaultValue
            attributes[attrId] = it
        }
    } as DimensionAttribute

    fun getFloatAttribute(defaultValue: Float, @AttrRes attrId: Int): FloatAttribute = attributes.getOrPut(attrId) {
        FloatAttribute(attrId).also {
            it.value = defaultValue
            attributes[attrId] = it
        }
    } as FloatAttribute

    /**
     * An existing IntAttribute for attrId is returned as it is, with its current value, not reset
     * to defaultValue.
     */
    fun getIntAttribute(defaultValue: Int, @AttrRes attrId: Int): IntAttribute = attributes.getOrPut(attrId) {
        IntAttribute(attrId).also {
            it.value = defaultValue
            attributes[attrId] = it
        }
    } as IntAttribute

    /**
     * When the attribute is bound, the call is ignored, so the theme value stays. The type of
     * attributeValue is not checked here; a mismatch only shows up when getValue casts it.
     */
    fun setAttributeValue(attributeKey: Int, attributeValue: Any?) {
        attributes[attributeKey]?.apply {
            if (!bound) value = attributeValue
        } ?: throw RuntimeException("This attribute is not bound, to this ThemeReader.")
    }
}
