package ly.img.android.pesdk.backend.utils

import android.media.MediaCodecList

/**
 * Picks a codec of this device for a media format.
 */
object DecoderSelector {

    /**
     * The name of the first decoder of the device for [mimeType] that can take a video of the given size and
     * frame rate and is not in [blackList], or null if there is none.
     */
    @JvmStatic
    fun findDecoderName(mimeType: String, width: Int, height: Int, frameRate: Int, blackList: List<String>): String? {
        for (info in MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos) {
            if (info.isEncoder || info.name in blackList) continue
            val type = info.supportedTypes.firstOrNull { it.equals(mimeType, ignoreCase = true) } ?: continue
            val video = info.getCapabilitiesForType(type).videoCapabilities
            if (video == null || width <= 0 || height <= 0 ||
                (video.isSizeSupported(width, height) && (frameRate <= 0 || video.areSizeAndRateSupported(width, height, frameRate.toDouble())))
            ) {
                return info.name
            }
        }
        return null
    }
}
