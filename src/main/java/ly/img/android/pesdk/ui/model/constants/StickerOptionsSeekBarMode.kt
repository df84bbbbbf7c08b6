/*
 * Each mode carries its slider bounds. OPACITY alone starts at 0, and NONE keeps -1..1 although
 * its slider is hidden.
 */
package ly.img.android.pesdk.ui.model.constants

/**
 * What the sticker option panel's slider edits, with the slider's range for it (the layer's value ranges: opacity 0..1,
 * the adjustments -1..1; the contrast is shown halved, see StickerOptionToolPanel). NONE hides the slider.
 */
enum class StickerOptionsSeekBarMode(val min: Float, val max: Float) {
    NONE(-1f, 1f),
    CONTRAST(-1f, 1f),
    BRIGHTNESS(-1f, 1f),
    SATURATION(-1f, 1f),
    OPACITY(0f, 1f)
}
