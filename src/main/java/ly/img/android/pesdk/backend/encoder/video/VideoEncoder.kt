/*
 * Declares how an export drives a video target: frames drawn into it, or samples copied step by
 * step when fast trimming, then one finish call.
 */
package ly.img.android.pesdk.backend.encoder.video

import ly.img.android.opengl.textures.GlTexture

/**
 * An export target for video frames (RoxSaverVideo): frames are drawn between [enable] and
 * [disable]; [finish] completes the file. An encoder that [supportsFastTrim] copies the source's
 * samples itself, one step per [fastTrim] call.
 */
interface VideoEncoder {
    fun enable()

    fun disable()

    fun drawFrame(texture: GlTexture)

    fun supportsFastTrim(): Boolean

    /** Copies the next samples; returns the presentation time reached in nanoseconds. */
    fun fastTrim(): Long

    fun finish()
}
