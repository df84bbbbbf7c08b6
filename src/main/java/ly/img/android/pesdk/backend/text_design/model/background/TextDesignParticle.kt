/*
 * Holds one particle's frame and derives a smaller frame to draw its image in.
 */
package ly.img.android.pesdk.backend.text_design.model.background

import ly.img.android.pesdk.backend.model.chunk.MultiRect

data class TextDesignParticle(val frame: MultiRect) {
  fun getContentFrame(): MultiRect {
    // The margin is 10% of the frame width on all four sides, so a 120-wide frame gives a 96-wide
    // content frame.
    val inner = frame.width() * 0.1f

    val contentFrame = MultiRect.obtainCopy(frame)
    contentFrame.setTopClamped(contentFrame.top + inner)
    contentFrame.setLeftClamped(contentFrame.left + inner)
    contentFrame.setRightClamped(contentFrame.right - inner)
    contentFrame.clampBottom(contentFrame.bottom - inner)

    return contentFrame
  }
}
