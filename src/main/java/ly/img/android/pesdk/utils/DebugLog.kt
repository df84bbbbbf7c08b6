/*
 * Builds debug text from the current thread's stack trace and writes a list of values as one log
 * line through FS.log_i. The three functions share no state, and getStackTraceString only works by
 * calling getCallerLocation with deeper and deeper offsets.
 */
package ly.img.android.pesdk.utils

import com.fullstory.FS

object DebugLog {

    @JvmStatic
    @JvmOverloads
    fun getCallerLocation(stackStart: Int = 1): String {
        // Skips the first four frames plus stackStart; an index past the end of the trace yields
        // null, which becomes "[Unknown]".
        val st = Thread.currentThread().stackTrace.getOrNull(4 + stackStart)
        return st?.let {
            "${it.className}.${it.methodName} Line:${it.lineNumber}"
        } ?: "[Unknown]"
    }

    @JvmStatic
    fun logValues(tag: String?, vararg values: Any?) {
        var result = ""

        for (id in values.indices) {
            val v = values[id]
            // Primitive and object arrays are spelled out element by element as "[a; b; ]"; other
            // array types such as LongArray fall through to the else branch and print their
            // default toString.
            val logValue: String = when (v) {
                is FloatArray -> {
                    var buff = "["
                    for (float in v) buff += "" + float + "; "
                    buff + "]"
                }
                is ByteArray -> {
                    var buff = "["
                    val values = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
                            'E', 'F')
                    for (byte in v) {
                        // Bytes are signed, so negatives are shifted into 0..255 before being
                        // split into two hex digits, e.g. -1 becomes 255 and prints "0xFF".
                        val iVal = byte.toInt().let { if (it >= 0) it else it + 256 }
                        buff += "0x${values[iVal / 16 % 16]}${values[iVal % 16]}; "
                    }
                    buff + "]"
                }
                is ShortArray -> {
                    var buff = "["
                    for (short in v) buff += "${short.toInt()}; "
                    buff + "]"
                }
                is IntArray -> {
                    var buff = "["
                    for (int in v) buff += "$int; "
                    buff + "]"
                }
                is DoubleArray -> {
                    var buff = "["
                    for (double in v) buff += "$double; "
                    buff + "]"
                }
                is Array<*> -> {
                    var buff = "["
                    for (any in v) buff += "$any; "
                    buff + "]"
                }
                null -> "NULL"
                else -> "$v"
            }
            // Values are joined by single spaces, with no leading space before the first; a null
            // value prints as "NULL".
            result += (if (id == 0) "" else " ") + logValue
        }
        FS.log_i(tag, result)
    }

    @JvmStatic
    fun getStackTraceString(): String {
        val builder = StringBuilder()
        var stackStart = 1
        var callerLocation = getCallerLocation(stackStart++)
        // Each call looks one frame deeper until getCallerLocation runs past the end of the trace,
        // so every line holds one frame.
        while (callerLocation != "[Unknown]") {
            builder.appendLine(callerLocation)
            callerLocation = getCallerLocation(stackStart++)
        }
        return builder.toString()
    }
}
