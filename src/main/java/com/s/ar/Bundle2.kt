/*
 * Holds a named group of `building` entries that Gson maps to the JSON keys "name" and "data",
 * with value equality over both fields. Its text form is assembled from strings produced by the
 * private `decodeString`, which runs a 16-round Feistel block routine over packed Int pairs using
 * a converted key table. Helper routines are reached through `Method` objects that `MethodLookup`
 * looks up by numeric id. The companion's init resets the key table, decodes a default name and
 * builds one shared instance that `getDefault` hands out. Most methods also step shared static
 * counters modulo 128.
 */
package com.s.ar

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import com.s.d.MethodLookup
import com.s.o.BlowfishUtil
import java.lang.reflect.Method

/**
 * Both fields are private and are assigned only in the constructor in this class, so callers read
 * them through getName, equals, hashCode and toString.
 */
class Bundle2 {
    /**
     * Gson uses this annotation to read and write the field under the JSON key "name" instead of
     * the property name.
     */
    @SerializedName("name")
    private var title: String

    /**
     * Serialized under the JSON key "data"; the list is kept as passed in by the constructor.
     */
    @SerializedName("data")
    private var items: List<building>

    constructor(groupName: String, entries: List<building>) {
        title = groupName
        items = entries
    }

    fun getName(): String {
        // Steps the shared counter cursorB from cursorA before returning; the returned title does
        // not depend on the counter value.
        val i: Int = cursorA + 125
        cursorB = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        return title
    }

    /**
     * Checks identity first, then the runtime type, then compares title and items with ==, which
     * calls equals, so lists match only when their elements are equal in the same order.
     */
    override fun equals(other: Any?): Boolean {
        val i: Int = cursorB + 13
        var i1: Int = i % 128
        cursorA = i1
        if (i % 2 == 0) {
            throw NullPointerException()
        }
        if (this === other) {
            i1 += 113
            cursorB = i1 % 128
            return true
        }
        if (other !is Bundle2) {
            return false
        }
        if (title != other.title) {
            return false
        }
        if (items != other.items) {
            return false
        }
        return true
    }

    /**
     * Which formula is used depends on the parity of cursorA + 57; when the sum is even the result
     * is title.hashCode() * 31 + items.hashCode().
     */
    override fun hashCode(): Int {
        val i: Int = cursorA + 57
        cursorB = i % 128
        val result: Int = if (i % 2 != 0) {
            (title.hashCode() % 67) shl items.hashCode()
        } else {
            title.hashCode() * 31 + items.hashCode()
        }
        cursorB = (cursorA + 37) % 128
        return result
    }

    /**
     * Output is decoded fragment, name, decoded fragment, list, decoded fragment; the list part
     * comes from the list's own toString, and 59 is only the builder's starting capacity.
     */
    override fun toString(): String {
        val name: String = title
        val list: List<building> = items
        val stringBuffer: StringBuilder = StringBuilder(59)
        val holder: Array<Any?> = arrayOfNulls(1)
        // resolveOpacity(0, 0) returns 0 because both opacities are equal, so the requested length
        // is 18, and no blocks are passed.
        decodeString(intArrayOf(), 18 - Drawable.resolveOpacity(0, 0), holder)
        stringBuffer.append((holder[0] as String).intern()).append(name)
        val complexToFloat: Float = TypedValue.complexToFloat(0)
        val holder1: Array<Any?> = arrayOfNulls(1)
        decodeString(
            intArrayOf(-1928627928, -1318192456, 284386769, 1373554409),
            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 8,
            holder1
        )
        stringBuffer.append((holder1[0] as String).intern()).append(list)
        val holder2: Array<Any?> = arrayOfNulls(1)
        decodeString(
            intArrayOf(-1531579978, -533413546),
            1 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
            holder2
        )
        val result: String = stringBuffer.append((holder2[0] as String).intern()).toString()
        cursorB = (cursorA + 33) % 128
        return result
    }

    companion object {
        // Counters driven by the obfuscated control flow of decodeString.
        private var decodeCounterA: Int = 0
        private var decodeCounterB: Int = 1

        // Counters driven by the obfuscated control flow of the instance methods.
        private var cursorA: Int = 1
        private var cursorB: Int = 0
        private var stateInit: Int = 0
        private var stateCurrent: Int = 0

        /**
         * Source words for the subkeys; decodeString passes every entry through a reflectively
         * reached Int-to-Int method before use and needs the result to have at least 18 entries
         * when blocks are present.
         */
        private var keyTable: IntArray? = null
        /**
         * Assigned once in init and never replaced, so every getDefault call returns this same
         * object.
         */
        private val instance: Bundle2

        /**
         * Replaces the key table with an empty array; init calls it before its first decode.
         */
        @JvmStatic
        fun resetKeyTable() {
            keyTable = intArrayOf()
        }

        /**
         * Steps must run in this order: the key table is set before decodeString reads it, and
         * instance is a val without an initializer, so it has to be assigned here.
         */
        init {
            stateInit = 1
            resetKeyTable()
            val maxVolume: Float = AudioTrack.getMaxVolume()
            val holder: Array<Any?> = arrayOfNulls(1)
            decodeString(
                intArrayOf(),
                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 9,
                holder
            )
            instance = Bundle2((holder[0] as String).intern(), ArrayList<building>())
            stateInit = (stateCurrent + 103) % 128
        }

        @JvmStatic
        fun getDefault(): Bundle2 {
            val i: Int = (cursorB + 69) % 128
            cursorA = i
            val result: Bundle2 = instance
            cursorB = (i + 1) % 128
            return result
        }

        /**
         * Decrypts the encoded blocks in [p] with the key table and stores the
         * first [count] characters as a string in out[0].
         */
        private fun decodeString(p: IntArray, count: Int, out: Array<Any?>) {
            // Used only as a holder for the loop position (index) and the two block halves (round
            // and right), which the reflective helpers receive.
            val buffer = BlowfishUtil()
            val text = CharArray(4)
            val res = CharArray(p.size * 2)
            val intClass: Class<Int> = Int::class.java
            // The reflective method is fetched with MethodLookup.cached and resolved only when
            // that returns null; the converted array replaces key, whose size then sets the length
            // of keys.
            var key: IntArray? = keyTable
            if (key != null) {
                decodeCounterB = (decodeCounterA + 69) % 128
                val length: Int = key.size
                val converted = IntArray(length)
                for (i in 0 until length) {
                    val value: Int = try {
                        val args: Array<Any?> = arrayOf(key[i])
                        var method: Any? = MethodLookup.cached(-1486629658)
                        if (method == null) {
                            val first: Int = Color.rgb(0, 0, 0) + 16777233
                            val second: Int = 42157 - TextUtils.lastIndexOf("", '0', 0)
                            val packedPosition: Long = ExpandableListView.getPackedPositionForChild(0, 0)
                            method = MethodLookup.resolve(
                                first, second,
                                ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1).toChar(),
                                376058405, false, "", arrayOf<Class<*>>(intClass)
                            )
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Reflection wraps an exception thrown by the target method; rethrowing
                        // its cause gives the caller the original exception, and any other failure
                        // is rethrown as is.
                        throw e.cause ?: e
                    }
                    converted[i] = value
                }
                key = converted
            }
            val length: Int = key!!.size
            val keys = IntArray(length)
            // A second conversion of the same key table supplies the values copied into keys.
            var source: IntArray? = keyTable
            if (source != null) {
                decodeCounterB = (decodeCounterA + 65) % 128
                val sourceLength: Int = source.size
                val converted = IntArray(sourceLength)
                for (i in 0 until sourceLength) {
                    val value: Int = try {
                        val args: Array<Any?> = arrayOf(source[i])
                        var method: Any? = MethodLookup.cached(-1486629658)
                        if (method == null) {
                            method = MethodLookup.resolve(
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 17,
                                Color.green(0) + 42158,
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                                376058405, false, "", arrayOf<Class<*>>(intClass)
                            )
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    converted[i] = value
                }
                source = converted
            }
            // Copies length words; the source must hold at least that many or arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(source, 0, keys, 0, length)
            buffer.index = 0
            // This body never advances buffer.index itself; the only place it can change is the
            // reflective call at the end, which receives buffer.
            while (buffer.index < p.size) {
                val i1: Int = buffer.index
                val block: Int = p[i1]
                // Example: the word 0x00410042 splits into the high char 0x0041 and the low char
                // 0x0042.
                val c1: Char = (block shr 16).toChar()
                text[0] = c1
                val c2: Char = block.toChar()
                text[1] = c2
                val c3: Char = (p[i1 + 1] shr 16).toChar()
                text[2] = c3
                val c4: Char = p[i1 + 1].toChar()
                text[3] = c4
                // Rebuilds the two 32-bit halves from the four chars, so each half equals the
                // original input word.
                buffer.round = (c1.code shl 16) + c2.code
                buffer.right = (c3.code shl 16) + c4.code
                // reverseKeys is applied once before the rounds and once after the output chars
                // are formed, so each block starts from keys after the same pair of calls.
                BlowfishUtil.reverseKeys(keys)
                // Each round XORs the left half with keys[j], runs feistel on it, lets the
                // reflective helper produce the new right value, then moves the old right half to
                // the left.
                for (j in 0 until 16) {
                    decodeCounterB = (decodeCounterA + 5) % 128
                    buffer.round = buffer.round xor keys[j]
                    val mixed: Int = BlowfishUtil.feistel(buffer.round)
                    val newRight: Int = try {
                        val args: Array<Any?> = arrayOf(buffer, mixed, buffer, buffer)
                        var method: Any? = MethodLookup.cached(810148064)
                        if (method == null) {
                            method = MethodLookup.resolve(
                                View.MeasureSpec.getSize(0) + 18,
                                TextUtils.indexOf("", '0', 0) + 27633,
                                (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                                -2126510557, false, "",
                                arrayOf<Class<*>>(Any::class.java, intClass, Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    buffer.round = buffer.right
                    buffer.right = newRight
                }
                // Swaps the halves back and XORs them with keys[16] and keys[17], so keys needs at
                // least 18 entries.
                val left: Int = buffer.round
                val swapped: Int = buffer.right
                buffer.round = swapped
                buffer.right = left
                val rp: Int = left xor keys[16]
                buffer.right = rp
                val lp: Int = swapped xor keys[17]
                buffer.round = lp
                // ushr moves the high 16 bits down without sign fill before they become chars.
                text[0] = (lp ushr 16).toChar()
                text[1] = lp.toChar()
                text[2] = (rp ushr 16).toChar()
                text[3] = rp.toChar()
                BlowfishUtil.reverseKeys(keys)
                // Writes four chars at pos * 2 through pos * 2 + 3; with index values 0 and 2, a
                // four-Int input fills res positions 0 through 7.
                val pos: Int = buffer.index
                res[pos * 2] = text[0]
                res[pos * 2 + 1] = text[1]
                res[pos * 2 + 2] = text[2]
                res[pos * 2 + 3] = text[3]
                try {
                    val args: Array<Any?> = arrayOf(buffer, buffer)
                    var method: Any? = MethodLookup.cached(-1297856524)
                    if (method == null) {
                        val first: Int = Color.green(0) + 16
                        val second: Int = 46994 - (ViewConfiguration.getTouchSlop() shr 8)
                        val uptimeMillis: Long = SystemClock.uptimeMillis()
                        method = MethodLookup.resolve(
                            first, second,
                            ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 17859).toChar(),
                            61710647, false, "", arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Keeps only the first count chars; a count larger than res.size makes the String
            // constructor throw IndexOutOfBoundsException.
            out[0] = String(res, 0, count)
        }
    }
}
