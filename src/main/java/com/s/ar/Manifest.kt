/*
 * Wraps a map from names to string lists, which Gson maps to the JSON key "MANIFEST", as a
 * subclass of `search` with equality and hashing over that map. toString places the map between
 * two strings from the private `decodeString`. That function converts a static char table
 * element-wise through a reflectively reached method and derives a shift from a stored key. It
 * then builds each output char by indexing the table with input values read back to front,
 * adjusted by an offset, and subtracting the shift. Two static flags choose whether a byte string,
 * a char string or an Int array is read, and shared counters are stepped modulo 128.
 */
package com.s.ar

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import com.s.d.MethodLookup
import com.s.o.DecodeCursor
import java.lang.reflect.Method

/**
 * The constructor parameter is stored unchanged in the private manifest property.
 */
class Manifest(manifest: Map<String, List<String>>) : search() {
    /**
     * Gson reads and writes this map under the JSON key "MANIFEST".
     */
    @SerializedName("MANIFEST")
    private val manifest: Map<String, List<String>>

    init {
        this.manifest = manifest
    }

    /**
     * Delegates to the map's hashCode, so two instances with equal maps give the same value, which
     * matches equals.
     */
    override fun hashCode(): Int {
        cursorB = (cursorA + 3) % 128
        val result: Int = manifest.hashCode()
        val i: Int = cursorB + 89
        cursorA = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Manifest) {
            val i: Int = cursorB + 71
            cursorA = i % 128
            if (i % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return false
        }
        // Map equality needs the same keys, each with a list that is equal element by element in
        // the same order.
        if (manifest != other.manifest) {
            cursorA = (cursorB + 47) % 128
            return false
        }
        return true
    }

    override fun toString(): String {
        val map: Map<String, List<String>> = manifest
        val stringBuffer: StringBuilder = StringBuilder(39)
        val holder: Array<Any?> = arrayOfNulls(1)
        // indexOf on an empty string returns -1, so the offset is 127, and the empty string is the
        // byte source.
        decodeString(null, "", null, TextUtils.indexOf("", '0', 0, 0) + 128, holder)
        stringBuffer.append((holder[0] as String).intern()).append(map)
        val holder1: Array<Any?> = arrayOfNulls(1)
        // lastIndexOf on an empty string returns -1, so this offset is also 126 + 1 = 127.
        decodeString(null, "", null, 126 - TextUtils.lastIndexOf("", '0'), holder1)
        val result: String = stringBuffer.append((holder1[0] as String).intern()).toString()
        cursorB = (cursorA + 109) % 128
        return result
    }

    companion object {
        // Counters driven by the obfuscated control flow of decodeString.
        private var decodeCounterA: Int = 0
        private var decodeCounterB: Int = 1

        // Counters driven by the obfuscated control flow of the instance methods.
        private var cursorA: Int = 0
        private var cursorB: Int = 1

        /**
         * Lookup table for decodeString; every char is converted through a reflective method
         * before any indexing.
         */
        private var dataChars: CharArray? = charArrayOf()
        /**
         * Fed to a reflective Int-to-Int method once per decode; the result is subtracted from
         * every output char.
         */
        private var keyValue: Int = 34725551
        private var useBackward: Boolean = true
        /**
         * decodeString checks this flag first; when it is set, the byte path runs and returns, so
         * the later paths are reached only if it is false.
         */
        private var useForward: Boolean = true

        /**
         * Decodes a string from the character table, reading the indices in reverse
         * from the bytes of [bytesSource], from [charsSource] or from [codes], and
         * stores it in out[0].
         */
        private fun decodeString(
            codes: IntArray?,
            bytesSource: String?,
            charsSource: String?,
            offset: Int,
            out: Array<Any?>
        ) {
            // ISO-8859-1 turns each char below 256 into one byte of the same value.
            var bytes: Any? = bytesSource
            val cs: CharArray? = charsSource?.toCharArray()
            if (bytesSource != null) {
                val i1: Int = decodeCounterB + 43
                decodeCounterA = i1 % 128
                if (i1 % 2 != 0) {
                    bytesSource.toByteArray(Charsets.ISO_8859_1)
                    throw NullPointerException()
                }
                bytes = bytesSource.toByteArray(Charsets.ISO_8859_1)
                decodeCounterA = (decodeCounterB + 55) % 128
            }
            val bs: ByteArray? = bytes as ByteArray?
            val cursor = DecodeCursor()
            val intClass: Class<Int> = Int::class.java
            var table: CharArray? = dataChars
            // Builds a converted copy of the table; both branches call the method with id
            // 2143023051 on one char, and only the second branch advances i2.
            if (table != null) {
                val i1: Int = decodeCounterB + 111
                decodeCounterA = i1 % 128
                val length: Int = table.size
                val converted = CharArray(length)
                var i2: Int = if (i1 % 2 != 0) 1 else 0
                while (i2 < length) {
                    val i3: Int = decodeCounterA + 123
                    decodeCounterB = i3 % 128
                    if (i3 % 2 == 0) {
                        val c1: Char = table[i2]
                        val value: Char = try {
                            val args: Array<Any?> = arrayOf(c1.code)
                            var method: Any? = MethodLookup.cached(2143023051)
                            if (method == null) {
                                val first: Int = 28 - (android.os.Process.myPid() shr 22)
                                val second: Int = TextUtils.indexOf("", '0') + 35598
                                val maxVolume: Float = AudioTrack.getMaxVolume()
                                method = MethodLookup.resolve(
                                    first, second,
                                    (48319 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                                    -827193080, false, "", arrayOf<Class<*>>(intClass)
                                )
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        converted[i2] = value
                        continue
                    }
                    val c1: Char = table[i2]
                    val value: Char = try {
                        val args: Array<Any?> = arrayOf(c1.code)
                        var method: Any? = MethodLookup.cached(2143023051)
                        if (method == null) {
                            method = MethodLookup.resolve(
                                28 - TextUtils.getOffsetBefore("", 0), 35597 - Color.red(0),
                                (TextUtils.indexOf("", '0', 0, 0) + 48319).toChar(), -827193080, false, "",
                                arrayOf<Class<*>>(intClass)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    converted[i2] = value
                    i2++
                }
                table = converted
            }
            val key: Int = keyValue
            // The shift is computed once per call and applied to every output char.
            val shift: Int = try {
                val args: Array<Any?> = arrayOf(key)
                val method: Any? = MethodLookup.cached(1444783992)
                ((if (method == null) MethodLookup.resolve(
                    Gravity.getAbsoluteGravity(0, 0) + 32,
                    49998 + (ViewConfiguration.getTapTimeout() shr 16),
                    (TextUtils.lastIndexOf("", '0') + 55641).toChar(), -418102853, false, "",
                    arrayOf<Class<*>>(intClass)
                ) else method) as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Reads the bytes from last to first: result[i] = table[bs[length - 1 - i] + offset]
            // minus the shift. Bytes are signed, so a byte of 0x80 or more adds a negative value;
            // with offset 127, bytes [3, 5] index the table at 132, then 130.
            if (useForward) {
                cursor.length = bs!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val i2: Int = cursor.index
                    var i3: Int = cursor.length
                    if (i2 >= i3) {
                        out[0] = String(result)
                        return
                    }
                    i3--
                    result[i2] = (table!![bs[i3 - i2] + offset].code - shift).toChar()
                    // This loop never changes cursor.index itself; the only place it can change is
                    // this reflective call, which receives the cursor.
                    try {
                        val args: Array<Any?> = arrayOf(cursor, cursor)
                        var method: Any? = MethodLookup.cached(-205893976)
                        if (method == null) {
                            method = MethodLookup.resolve(
                                MotionEvent.axisFromString("") + 25,
                                42798 + TextUtils.lastIndexOf("", '0', 0, 0), View.resolveSize(0, 0).toChar(),
                                1119070315, false, "", arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Same back-to-front read over the chars of charsSource, but here the offset is
            // subtracted from each char code before indexing.
            if (useBackward) {
                cursor.length = cs!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val i2: Int = cursor.index
                    var i3: Int = cursor.length
                    if (i2 >= i3) {
                        out[0] = String(result)
                        return
                    }
                    i3--
                    result[i2] = (table!![cs[i3 - i2].code - offset].code - shift).toChar()
                    try {
                        val args: Array<Any?> = arrayOf(cursor, cursor)
                        var method: Any? = MethodLookup.cached(-205893976)
                        if (method == null) {
                            method = MethodLookup.resolve(
                                TextUtils.getTrimmedLength("") + 24, Color.alpha(0) + 42797,
                                (android.os.Process.myPid() shr 22).toChar(), 1119070315, false, "",
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Fallback for Int codes, reached only when neither flag path has returned; unlike the
            // other paths, it advances the cursor itself on each pass.
            cursor.length = codes!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                var i2: Int = cursor.index
                var i3: Int = cursor.length
                if (i2 >= i3) {
                    break
                }
                i3--
                result[i2] = (table!![codes[i3 - i2] - offset].code - shift).toChar()
                i2++
                cursor.index = i2
                decodeCounterA = (decodeCounterB + 105) % 128
            }
            out[0] = String(result)
        }
    }
}
