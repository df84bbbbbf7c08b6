package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.utils.ThreadUtils

/**
 * This task applies the current crop rect to the transformation.
 *
 */
class CropRectApplyTask(private val showState: EditorShowState) : ThreadUtils.ThreadTask() {
    override fun run() {
        // The crop rect is recycled after use, so it must not be kept or read once the
        // transformation is updated.
        val cropRect = showState.getCropRect()
        showState.updateTransformation(cropRect, showState.layerScale, false)
        cropRect.recycle()
    }
}
