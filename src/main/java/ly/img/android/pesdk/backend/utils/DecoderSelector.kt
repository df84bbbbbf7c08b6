/*
 * Searches the device's regular codec list. findDecoderName returns the first decoder that fits,
 * by name. createEncoder scores every encoder for the type and wraps the best one in an
 * EncoderCandidate, which creates and configures the MediaCodec only when codec is first read.
 */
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
            // Encoders and blacklisted names are skipped; the type is matched ignoring case.
            if (info.isEncoder || info.name in blackList) continue
            val type = info.supportedTypes.firstOrNull { it.equals(mimeType, ignoreCase = true) } ?: continue
            val video = info.getCapabilitiesForType(type).videoCapabilities
            // A codec without video capabilities, or a size not given (width or height 0 or less),
            // is taken at once. A frame rate of 0 or less checks only the size.
            if (video == null || width <= 0 || height <= 0 ||
                (video.isSizeSupported(width, height) && (frameRate <= 0 || video.areSizeAndRateSupported(width, height, frameRate.toDouble())))
            ) {
                return info.name
            }
        }
        return null
    }

    /**
     * An encoder of the device for [mimeType] at [width] x [height], fed through an input surface.
     * [orientation] is the rotation (degrees) the caller draws the frames with; [score] says how well
     * the encoder takes the size: 2 size and frame rate, 1 size only, 0 neither (it is tried anyway).
     * The codec is made and configured on first use of [codec].
     */
    class EncoderCandidate(
        val mimeType: String,
        val codecName: String?,
        val width: Int,
        val height: Int,
        val bitrate: Int,
        val frameRate: Int,
        val keyFrameInterval: Int,
        val orientation: Int,
        val score: Int
    ) {
        /**
         * Created by name when createEncoder found a codec, else by type. If creation or configure
         * throws, the exception surfaces at this first read. The format has no rotation key;
         * orientation is left to the caller.
         */
        val codec: android.media.MediaCodec by lazy {
            val format = android.media.MediaFormat.createVideoFormat(mimeType, width, height).apply {
                setInteger(android.media.MediaFormat.KEY_COLOR_FORMAT, android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
                setInteger(android.media.MediaFormat.KEY_BIT_RATE, bitrate)
                setInteger(android.media.MediaFormat.KEY_FRAME_RATE, frameRate)
                setInteger(android.media.MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval)
            }
            val codec = if (codecName != null) {
                android.media.MediaCodec.createByCodecName(codecName)
            } else {
                android.media.MediaCodec.createEncoderByType(mimeType)
            }
            codec.configure(format, null, null, android.media.MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec
        }
    }

    @JvmStatic
    fun createEncoder(
        exportMimeType: String,
        width: Int,
        height: Int,
        bitrate: Int,
        frameRate: Int,
        keyFrameInterval: Int,
        orientation: Int
    ): EncoderCandidate {
        // The export format names the container; an MPEG-4 file carries AVC video.
        val mimeType = if (exportMimeType == "video/mp4") android.media.MediaFormat.MIMETYPE_VIDEO_AVC else exportMimeType
        var best: Pair<String, Int>? = null
        for (info in MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos) {
            if (!info.isEncoder) continue
            val type = info.supportedTypes.firstOrNull { it.equals(mimeType, ignoreCase = true) } ?: continue
            val video = info.getCapabilitiesForType(type).videoCapabilities
            // Score 2 needs both size and rate, 1 the size only. A codec without video
            // capabilities scores 0 but still counts.
            val score = when {
                video == null -> 0
                video.areSizeAndRateSupported(width, height, frameRate.toDouble()) -> 2
                video.isSizeSupported(width, height) -> 1
                else -> 0
            }
            // Only a strictly higher score replaces the best, so among equal scores the first
            // listed encoder wins.
            if (best == null || score > best.second) best = info.name to score
        }
        // With no matching encoder, the name is null and the score 0, so codec falls back to
        // createEncoderByType.
        return EncoderCandidate(mimeType, best?.first, width, height, bitrate, frameRate, keyFrameInterval, orientation, best?.second ?: 0)
    }
}
