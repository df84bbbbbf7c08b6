// Stand-in for the ML segmentation library's ly.img.android.pesdk.backend.ai.SegmentationHelper (not in the tree, no served library does it): making one fails as a missing library does, so StickerSegmentationHelper takes its "not available" path.
package ly.img.android.pesdk.backend.ai

import android.graphics.Bitmap

class SegmentationHelper {
  init {
    throw NoClassDefFoundError("ly/img/android/pesdk/backend/ai/SegmentationHelper: segmentation library not in the build")
  }

  fun lazyProcessFromBitmap(needMask: Boolean, input: () -> Any?) {}

  fun release() {}

  fun setOnSegmentationDone(callback: (Bitmap, Boolean) -> Unit) {}
}
