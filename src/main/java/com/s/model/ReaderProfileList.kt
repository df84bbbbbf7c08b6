package com.s.model

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import com.s.decode.CipherState
import com.s.lookup.MethodLookup
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import kotlin.jvm.internal.DefaultConstructorMarker

class ReaderProfileList(
    @SerializedName(value = "READER_PROFILES")
    private val profiles: List<ReaderProfile>
) : BaseIndex() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReaderProfileList) return false
        if (profiles != other.profiles) return false

        return true
    }

    override fun hashCode(): Int {
        return profiles.hashCode()
    }

    override fun toString(): String {
        val list = profiles
        val builder = StringBuilder(51)
        val prefix = arrayOfNulls<Any>(1)
        decode("", View.MeasureSpec.makeMeasureSpec(0, 0) + 1, prefix)
        val withList = builder.append((prefix[0] as String).intern()).append(list)
        val suffix = arrayOfNulls<Any>(1)
        decode("", ViewConfiguration.getZoomControlsTimeout().compareTo(0L), suffix)
        return withList.append((suffix[0] as String).intern()).toString()
    }

    companion object {
        private var decodeKey = 0L

        @JvmField
        val instance: Any

        init {
            initDecodeKey()
            // The instance is created through a reflectively resolved constructor
            instance = try {
                val constructor = MethodLookup.cached(935927777) ?: MethodLookup.resolve(
                    Gravity.getAbsoluteGravity(0, 0) + 26,
                    23889 - View.combineMeasuredStates(0, 0),
                    ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 2571).toChar(),
                    -2034173662,
                    false,
                    null,
                    arrayOf<Class<*>>(DefaultConstructorMarker::class.java)
                )
                (constructor as Constructor<*>).newInstance(*arrayOf<Any?>(null))
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        @JvmStatic
        fun initDecodeKey() {
            decodeKey = -5857899894560018822L
        }

        /** Decodes [text] with [seed] and stores the resulting string in out[0]. */
        private fun decode(text: String?, seed: Int, out: Array<Any?>) {
            val chars = text?.toCharArray()
            val state = CipherState()
            val decoded = CipherState.prepare(decodeKey xor 0x377a7cfd2d438149L, chars, seed)
            state.index = 4
            while (true) {
                val position = state.index
                if (position >= decoded.size) {
                    break
                }
                state.offset = position - 4
                val offset = state.offset
                val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
                val key = decodeKey
                try {
                    val charMethod = MethodLookup.cached(-419561534) ?: run {
                        val longType: Class<*> = java.lang.Long.TYPE
                        MethodLookup.resolve(
                            18 - TextUtils.indexOf("", '0', 0, 0),
                            52257 - SystemClock.elapsedRealtime().compareTo(0L),
                            (-16736893 - Color.rgb(0, 0, 0)).toChar(),
                            1475614977,
                            false,
                            "",
                            arrayOf(longType, longType, longType)
                        )
                    }
                    decoded[position] = (charMethod as Method).invoke(null, mixed, offset.toLong(), key) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                try {
                    val advanceMethod = MethodLookup.cached(-1068769595) ?: MethodLookup.resolve(
                        View.getDefaultSize(0, 0) + 69,
                        (KeyEvent.getMaxKeyCode() shr 16) + 5116,
                        (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                        1900165126,
                        false,
                        "",
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                    (advanceMethod as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(decoded, 4, decoded.size - 4)
        }
    }
}
