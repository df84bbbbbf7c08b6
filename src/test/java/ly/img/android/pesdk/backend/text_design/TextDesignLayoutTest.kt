/*
 * Exercises the shared text design layout and drawing helpers. A bare TextDesign subclass splits a
 * text into rows; the equal-width design picks a font and case per row and draws a tinted
 * background; drawTextFitted scales text into a frame. Each layout test registers its fonts in
 * AssetConfig on a fresh state handler before setting that handler on the design. The background
 * and fitted-text checks measure where bitmaps or inked pixels land rather than comparing images.
 */
package ly.img.android.pesdk.backend.text_design

import ly.img.android.SdkUtils
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidth
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.backend.random.SeededRandom
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import ly.img.android.pesdk.backend.text_design.kotlin_extension.drawTextFitted
import org.robolectric.annotation.GraphicsMode
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The text design base layout: the words of a text put in rows, each row drawn with the design's font. */
@RunWith(RobolectricTestRunner::class)
class TextDesignLayoutTest {

    @Test
    fun layoutPutsTheWordsInRowsInTextOrder() {
        SdkUtils.context = RuntimeEnvironment.getApplication()
        val stateHandler = StateHandler(RuntimeEnvironment.getApplication(), PhotoEditorSettingsList())
        val font = FontAsset("imgly_font_archivo_black", "fonts/imgly_font_archivo_black.ttf")
        stateHandler.getStateModel(AssetConfig::class.java).addAsset(font)
        // An anonymous subclass with no overrides, so only the base class's layout rules are under
        // test.
        val design = object : TextDesign("imgly_text_design_plain", listOf("imgly_font_archivo_black")) {}
        design.stateHandler = stateHandler

        // A newline and a tab separate words just as a space does; the expected list below has no
        // empty or joined words.
        val text = "Good morning\nto all of\tyou dear friends"
        val layout = design.createLayout(text)

        val words = listOf("Good", "morning", "to", "all", "of", "you", "dear", "friends")
        // 8 words give ceil(sqrt(8)) = 3 rows, maybe one more; rows under 3 letters are merged.
        assertTrue(layout.rows.size in 2..4)
        assertEquals(words, layout.rows.flatMap { it.words })
        for (row in layout.rows) {
            // Each row's words must total at least three characters, the merge rule named in the
            // comment above.
            assertTrue(row.words.countNumberOfCharacters() >= 3)
            val element = row.getElements().single()
            // Words are rejoined with single spaces, so the newline and tab of the input do not
            // survive into the element.
            assertEquals(row.words.joinToString(" "), element.text)
            assertEquals(font, element.font)
        }
    }

    @Test
    fun equalWidthDesignSetsOneScriptRowInLowerCaseAndFramesTheText() {
        SdkUtils.context = RuntimeEnvironment.getApplication()
        val stateHandler = StateHandler(RuntimeEnvironment.getApplication(), PhotoEditorSettingsList())
        stateHandler.getStateModel(AssetConfig::class.java).addAsset(
            FontAsset("imgly_font_petit_formal_script", "fonts/imgly_font_petit_formal_script.ttf"),
            FontAsset("imgly_font_bungee_inline", "fonts/imgly_font_bungee_inline.ttf")
        )
        val design = TextDesignEqualWidth("imgly_text_design_equal_width", listOf("imgly_font_petit_formal_script"))
        design.stateHandler = stateHandler

        // Every row picks the script font; only the first keeps it (in lower case), the others get
        // Bungee Inline in upper case. A second layout starts over.
        repeat(2) {
            val layout = design.createLayout("Good morning to all of you dear friends")
            val elements = layout.rows.map { it.getElements().single() }
            // At least two rows are required, or the loop over the remaining rows would check
            // nothing.
            assertTrue(elements.size >= 2)
            assertEquals("imgly_font_petit_formal_script", elements[0].font.id)
            assertEquals(layout.rows[0].words.joinToString(" ").lowercase(), elements[0].text)
            for (element in elements.drop(1)) {
                assertEquals("imgly_font_bungee_inline", element.font.id)
                assertEquals(element.text.uppercase(), element.text)
            }
        }

        // Its background draws its edge images, tinted, inside the insets around the text.
        val drawn = ArrayList<RectF>()
        // Only this drawBitmap overload is recorded; a bitmap drawn through another overload would
        // escape both checks.
        val canvas = object : Canvas(Bitmap.createBitmap(500, 300, Bitmap.Config.ARGB_8888)) {
            override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: RectF, paint: Paint?) {
                assertNotNull(paint!!.colorFilter)
                // Copied, since the caller may reuse its rect for the next draw.
                drawn.add(RectF(dst))
                super.drawBitmap(bitmap, src, dst, paint)
            }
        }
        val background = design.createLayout("Hello there").background!!
        // The asserted bands follow from each inset times the width 500. An inset of 0.1 gives 50
        // px at the left and at the right, so the right band starts at 450. An inset of 0.2 gives
        // 100 px at the top and at the bottom, so in the 300 px height the bottom band starts at
        // 200.
        background.draw(canvas, SizeValue(500f, 300f), MultiRect.obtainWithBounds(0.1f, 0.2f, 0.1f, 0.2f), Color.RED, SeededRandom(0))
        assertTrue(drawn.any { it.top >= 199.5f })
        for (r in drawn) {
            // Half a pixel of slack absorbs rounding; every image must lie wholly inside one of
            // the four bands around the text area.
            assertTrue("$r", r.bottom <= 100.5f || r.top >= 199.5f || r.right <= 50.5f || r.left >= 449.5f)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun fittedTextFillsItsFrameWhateverItsAlignment() {
        for (alignment in Paint.Align.values()) {
            val bitmap = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888)
            // Red on a transparent bitmap, so any column with a non-zero alpha holds ink.
            val paint = TextPaint().also { it.typeface = android.graphics.Typeface.DEFAULT; it.textAlign = alignment; it.textSize = 1000f; it.color = Color.RED }
            Canvas(bitmap).drawTextFitted("Good", paint, MultiRect.obtainWithBounds(0f, 0f, 200f, 80f), true)
            val columns = (0 until 200).filter { x -> (0 until 80).any { y -> Color.alpha(bitmap.getPixel(x, y)) != 0 } }
            // Ink must reach within 20 px of both the left and the right edge for left, center and
            // right alignment alike, so the alignment does not shift the fitted text away from
            // either side of its frame.
            assertTrue("$alignment $columns", columns.isNotEmpty() && columns.first() < 20 && columns.last() > 180)
        }
    }
}
