/*
 * Lists fallback values for AAC encoder settings. There is one Rule per MediaFormat key, and each
 * Rule names the value type and its candidates in list order.
 */
package ly.img.android.pesdk.backend.utils

import android.media.MediaCodecInfo
import android.media.MediaFormat
import kotlin.reflect.KClass

/**
 * Values an AAC encoder is tried with, key by key, when the source's own audio format does not configure.
 */
object AudioFallbackRules {

    /** The fallback values of one format key and their type. */
    class Rule(val type: KClass<*>, val values: List<Any>)

    @JvmStatic
    val rules: List<Pair<String, Rule>> = listOf(
        MediaFormat.KEY_SAMPLE_RATE to Rule(Int::class, listOf(48000, 44100)),
        MediaFormat.KEY_CHANNEL_COUNT to Rule(Int::class, listOf(2, 1)),
        MediaFormat.KEY_BIT_RATE to Rule(Int::class, listOf(128000)),
        MediaFormat.KEY_AAC_PROFILE to Rule(Int::class, listOf(MediaCodecInfo.CodecProfileLevel.AACObjectLC))
    )
}
