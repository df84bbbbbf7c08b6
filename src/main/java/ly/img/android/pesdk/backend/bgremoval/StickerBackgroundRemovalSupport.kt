/*
 * Tells whether a sticker's image background can be removed, and starts as unknown.
 */
package ly.img.android.pesdk.backend.bgremoval

/**
 * Whether the background of a sticker can be removed: unknown until the segmentation of its image
 * has run, then yes (a background was found) or no.
 */
enum class StickerBackgroundRemovalSupport {
  UNKNOWN, YES, NO
}
