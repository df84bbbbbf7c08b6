/*
 * Wraps an optional segmentation helper so that sticker code can request lazy segmentation of a
 * bitmap, register a completion callback and release the helper. When the helper class cannot be
 * loaded, each of these calls does nothing. Every call casts the stored object back to
 * SegmentationHelper and swallows NoClassDefFoundError, so callers need no checks of their own.
 */
package ly.img.android.pesdk.backend.bgremoval

import android.graphics.Bitmap
import ly.img.android.pesdk.backend.ai.SegmentationHelper

class StickerSegmentationHelper {

  // Null when the segmentation classes are not available.
  private val segmentationHelper: Any? = try{
    SegmentationHelper()
  }catch (e:NoClassDefFoundError){
    null
  }

  /**
   * Lazily processes the bitmap provided by [input] for the sticker.
   */
  fun processLazily(needMask: Boolean, input: () -> Any?) {
    // The safe cast yields null when construction failed, so the call is skipped instead of
    // throwing.
    try {
      (segmentationHelper as? SegmentationHelper)?.lazyProcessFromBitmap(
        needMask,
        input,
      )
    } catch (e:NoClassDefFoundError){ }
  }

  fun release() {
    try {
      (segmentationHelper as? SegmentationHelper)?.release()
    } catch (e:NoClassDefFoundError){ }

  }

  fun setSegmentationCallback(value: (Bitmap, Boolean) -> Unit) {
    try {
      (segmentationHelper as? SegmentationHelper)?.apply {
        setOnSegmentationDone(value)
      }
    }catch (e:NoClassDefFoundError){}
  }

}
