/*
 * Direct, native-order storage so GL can read pixels into it; a 2 by 3 buffer holds 24 bytes.
 */
package ly.img.android.opengl

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Pixels read back from a GL texture: [width] x [height] RGBA bytes in [buffer], rows bottom-up as
 * GL reads them.
 */
class PixelBuffer(val width: Int, val height: Int) {
    val buffer: ByteBuffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
}
