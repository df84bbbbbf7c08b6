/*
 * Checks the rotated and sunshine designs, both created without arguments, on a handler to which
 * the test adds no fonts. In each layout the first and last rows are frames, the words come out
 * upper-cased and in order, and the random pool is seeded so that a layout can be reproduced. The
 * last test renders a rotated layout and samples the band of pixels belonging to its one text row.
 */
package ly.img.android.pesdk.backend.text_design

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import ly.img.android.SdkUtils
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRotated
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextRow
import ly.img.android.pesdk.backend.text_design.model.row.image.ImageRow
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowImage
import ly.img.android.pesdk.backend.text_design.model.row.shearing.TextDesignRowForm
import ly.img.android.pesdk.backend.text_design.renderer.TextDesignRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** Rotated and sunshine designs: the words in upper case in text rows within the width, framed by form / image rows. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextDesignRotatedSunshineTest {

    private val text = "Good morning to all of you dear friends"

    private fun stateHandler(): StateHandler {
        SdkUtils.context = RuntimeEnvironment.getApplication()
        return StateHandler(RuntimeEnvironment.getApplication(), PhotoEditorSettingsList())
    }

    @Test
    fun rotatedSetsTheWordsBetweenTwoFormRowsForASeed() {
        val stateHandler = stateHandler()
        val design = TextDesignRotated()
        design.stateHandler = stateHandler
        // The same seed for every random, repeated before the second layout so the two can be
        // compared.
        design.randomPool.forEach { it.setSeed(5) }
        val rows = design.createLayout(text).rows
        assertTrue(rows.first() is TextDesignRowForm && rows.last() is TextDesignRowForm)
        // Everything between the two form rows must be a full-width text row.
        val textRows = rows.subList(1, rows.size - 1)
        assertTrue(textRows.all { it is TextRow && it.size.width == 1000f })
        assertEquals(text.uppercase().split(" "), textRows.flatMap { it.words })
        design.randomPool.forEach { it.setSeed(5) }
        // Only form types are compared; rows that are not forms map to null, so their count and
        // positions must still match.
        assertEquals(rows.map { (it as? TextDesignRowForm)?.formType }, design.createLayout(text).rows.map { (it as? TextDesignRowForm)?.formType })
    }

    @Test
    fun sunshineDecoratesAtMostOneRowAndKeepsItsTextBesideTheImage() {
        val stateHandler = stateHandler()
        val design = TextDesignSunshine()
        design.stateHandler = stateHandler
        // Tries seeds 0 to 30 and keeps the first whose layout has a decorated image row; first()
        // throws and fails the test if none does.
        val seed = (0L..30L).first { seed ->
            design.randomPool.forEach { it.setSeed(seed) }
            design.createLayout(text).rows.any { it is TextDesignRowImage }
        }
        design.randomPool.forEach { it.setSeed(seed) }
        val rows = design.createLayout(text).rows
        assertTrue(rows.first() is ImageRow && rows.last() is ImageRow)
        // Both sides are upper-cased, so only word order and count are checked; the image rows
        // must add no words.
        assertEquals(text.uppercase().split(" "), rows.flatMap { it.words.map { word -> word.uppercase() } })
        // single() demands exactly one decorated row for this seed; the seed search has already
        // ensured there is at least one.
        val decorated = rows.filterIsInstance<TextDesignRowImage>().single()
        val textFrame = decorated.getTextFrame()
        // The text starts at or after the image's share of the 1000-wide row, and it ends within
        // the row.
        assertTrue(textFrame.left >= 1000f * TextDesignRowImage.IMAGE_WIDTH && textFrame.right <= 1000f)
        assertTrue(decorated.getElements().all { it.frame.left >= textFrame.left && it.frame.right <= 1000f })
    }

    @Test
    fun textIsDrawnInsideItsRow() {
        // A text row's element is drawn with its glyphs' top left on the frame's top left (fixOffset), not on
        // the baseline at the row's top edge, which put the glyphs above their row.
        val stateHandler = stateHandler()
        val design = TextDesignRotated()
        design.stateHandler = stateHandler
        val renderer = TextDesignRenderer(stateHandler)
        val layout = design.createLayout("Hello")
        renderer.textLayout = layout
        val bitmap = Bitmap.createBitmap(1000, (1000 / renderer.calculateAspect()).toInt() + 1, Bitmap.Config.ARGB_8888)
        renderer.draw(Canvas(bitmap), 1000, Color.RED, false)

        val textRow = layout.rows[1]
        // The top of the text row is the layout's top inset at width 1000, plus the first row's
        // height, plus layout.scale, plus 1. With the height reduced by 2 below, the sampled band
        // stays inside the row.
        val top = (layout.relativeInsets.top * 1000 + layout.rows[0].size.height + layout.scale).toInt() + 1
        val pixels = IntArray(bitmap.width * (textRow.size.height.toInt() - 2))
        bitmap.getPixels(pixels, 0, bitmap.width, 0, top, bitmap.width, textRow.size.height.toInt() - 2)
        // The threshold is over 5% of the band's pixels (pixels.size / 20) with a non-zero alpha.
        assertTrue(pixels.count { Color.alpha(it) != 0 } > pixels.size / 20)
    }
}
