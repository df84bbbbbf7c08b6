/*
 * Writes values into a Parcel with a leading int type tag and reads them back, recursing into maps
 * and collections so that each entry carries its own runtime class. writeTypedValue and
 * readTypedValue are a pair, and so are writeLazyParcelable and readLazyParcelable. The reader
 * must consume exactly the tags, sizes, classes and values the writer emitted, in the same order,
 * or every later read from the parcel is misaligned.
 */
package ly.img.android.pesdk.kotlin_extension

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import ly.img.android.pesdk.utils.LazyValue

/**
 * Reads the flag byte and the optional Parcelable written by writeLazyParcelable; a written
 * Parcelable is stored in lazy as its value.
 */
@Suppress("UNCHECKED_CAST")
fun Parcel.readLazyParcelable(lazy: LazyValue<*>, loader: ClassLoader): Unit {
    // A zero flag leaves lazy untouched, so it keeps whatever state it had before.
    if (readByte() == 0x1.toByte()) {
        (lazy as LazyValue<Parcelable?>).value = readParcelable<Parcelable>(loader)
    }
}

// Type tags: 0 null, 1 map, 2 collection, 3 plain value, 4 serializable
fun Parcel.readTypedValue(newType: Class<*>?): Any? {
    // The tag decides the shape. newType only picks the container class to instantiate, or
    // supplies the class loader for plain values.
    return when (readInt()) {
        0 -> return null
        1 -> {
            val size = readInt()
            // Interfaces and a missing type can't be instantiated, so HashMap is used instead; any
            // other map class needs a no-argument constructor.
            val collection = if (newType == null || newType.isInterface) {
                HashMap::class.java
            } else {
                newType
            }.newInstance() as MutableMap<Any?, Any?>
            for (i in 0 until size) {
                // Both classes come before the key and value, matching the order writeTypedValue
                // emits them.
                val keyClass: Class<*>? = readSerializable() as Class<*>?
                val valueClass: Class<*>? = readSerializable() as Class<*>?
                collection[readTypedValue(keyClass)] = readTypedValue(valueClass)
            }
            return collection
        }
        2 -> {
            val size = readInt()
            // java.util.List is an interface, so an ArrayList is created; any other type must have
            // a no-argument constructor.
            val collection = newType?.let { if (it.name == "java.util.List") ArrayList::class.java else it }?.newInstance() as MutableCollection<Any?>
            for (i in 0 until size) {
                val newItemType: Class<*>? = readSerializable() as Class<*>?
                collection.add(readTypedValue(newItemType))
            }
            return collection
        }
        3 -> return readValue(newType?.classLoader)
        4 -> return readSerializable()
        else -> throw IllegalArgumentException("Unknown type in readSomething()")
    }
}

/**
 * Writes 1 followed by the Parcelable only when lazy already holds an instance; otherwise it
 * writes just 0, without creating the value.
 */
fun <T : Parcelable> Parcel.writeLazyParcelable(lazy: LazyValue<T>, flags: Int): Unit {
    if (lazy.hasInstance()) {
        writeByte(0x1)
        writeParcelable(lazy.value, flags)
    } else {
        writeByte(0x0)
    }
}

fun Parcel.writeTypedValue(value: Any?, aClass: Class<*>?): Unit {
    // A null class writes tag 0 whatever the value is. The recursive calls pass value?.javaClass,
    // so a null entry ends up here.
    if (null == aClass) {
        writeInt(0)
    } else {
        // Branch order matters. A Parcelable collection takes tag 3, and an ArrayList takes tag 2
        // rather than 4 because Collection is tested before Serializable. Only HashMap gets tag 1;
        // other maps fall through to tag 4 or 3.
        when (value) {
            is HashMap<*, *> -> {
                writeInt(1)
                writeInt(value.size)
                for (it in value) {
                    val keyClass = it.key?.javaClass
                    val valueClass = it.value?.javaClass
                    writeSerializable(it.key?.javaClass)
                    writeSerializable(it.value?.javaClass)
                    writeTypedValue(it.key, keyClass)
                    writeTypedValue(it.value, valueClass)
                }
            }
            is Parcelable -> {
                writeInt(3)
                writeValue(value)
            }
            is Collection<*> -> {
                writeInt(2)
                writeInt(value.size)
                for (it in value) {
                    writeSerializable(it?.javaClass)
                    writeTypedValue(it, it?.javaClass)
                }
            }
            is Serializable -> {
                writeInt(4)
                writeSerializable(value)
            }
            else -> {
                writeInt(3)
                writeValue(value)
            }
        }
    }
}
