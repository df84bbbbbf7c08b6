/*
 * Checks that the brush path renderer samples one finished stroke in steps, within a stamp budget
 * passed in a one-element array. The call returns the path offset where drawing stopped, so a
 * second call can resume there.
 */
package ly.img.android.pesdk.backend.brush.drawer

import android.graphics.Color
import android.graphics.Rect
import ly.img.android.pesdk.backend.brush.models.Brush
import ly.img.android.pesdk.backend.brush.models.Painting
import ly.img.android.pesdk.backend.model.chunk.Transformation2
import ly.img.android.pesdk.utils.RectMapper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BrushPathRendererTest {

    /** A 100 px stroke sampled with a 1 px step: a limit of 30 stamps stops early and marks the rest as due. */
    @Test
    fun strokeIsSampledInStepsUpToTheLimitAndResumesAtTheReturnedOffset() {
        val painting = Painting()
        val chunk = painting.startPaintChunk(Brush(Color.RED, 0.1, 0.5))
        painting.addPoint(0f, 0f)
        painting.addPoint(1f, 0f)
        painting.finishChunk()
        // The mapper's 100 x 100 rect turns the stroke from (0,0) to (1,0) into a 100 px path.
        val renderer = BrushPathRenderer(chunk, RectMapper(Rect(0, 0, 100, 100)))
        val matrix = Transformation2.obtain()

        val limit = intArrayOf(30)
        // The returned value is the path offset reached, in pixels.
        val offset = renderer.drawSegments(matrix, 0f, limit)
        assertEquals(30f, offset, 0.01f)
        // Running out of budget leaves -1 in the array rather than 0.
        assertEquals(-1, limit[0])

        val rest = intArrayOf(1000)
        // Resuming at 30 and finishing at 100 uses 70 stamps, so 1000 - 70 = 930 of the budget is
        // left.
        assertEquals(100f, renderer.drawSegments(matrix, offset, rest), 0.01f)
        assertEquals(930, rest[0])
    }
}
