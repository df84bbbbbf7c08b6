/*
 * Lays out one eight-word text with the blocks, blocks light and masked designs, against a state
 * handler whose AssetConfig knows the fonts by id. Each test first requires that the rows hold all
 * the words in order, then checks each design's row kind and geometry. For blocks, the random pool
 * is reseeded before a second layout to show that the seed alone fixes the layout.
 */
package ly.img.android.pesdk.backend.text_design

import ly.img.android.SdkUtils
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextRow
import ly.img.android.pesdk.backend.text_design.model.row.masked.MaskedRow
import ly.img.android.pesdk.backend.text_design.model.row.shearing.TextDesignRowForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** The blocks and masked designs: every word in a row of the design's kind, the same seed the same rows. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextDesignBlocksMaskedTest {

    private val text = "Good morning to all of you dear friends"

    /**
     * Each test builds its own handler after setting the static SDK context, so no font
     * registration carries over between tests.
     */
    private fun stateHandler(): StateHandler {
        SdkUtils.context = RuntimeEnvironment.getApplication()
        val stateHandler = StateHandler(RuntimeEnvironment.getApplication(), PhotoEditorSettingsList())
        stateHandler.getStateModel(AssetConfig::class.java).addAsset(
            FontAsset("imgly_font_open_sans_bold", "fonts/imgly_font_open_sans_bold.ttf"),
            FontAsset("imgly_font_sue_ellen_francisco", "fonts/imgly_font_sue_ellen_francisco.ttf")
        )
        return stateHandler
    }

    @Test
    fun blocksRowsFillTheWidthAndRepeatForTheSameSeed() {
        val stateHandler = stateHandler()
        val design = TextDesignBlocks("imgly_text_design_blocks", listOf("imgly_font_open_sans_bold"), TextDesignBlocks.defaultBanderoles)
        design.stateHandler = stateHandler
        // Every random in the pool gets the same seed, and gets it again before the second layout;
        // that is what makes the two layouts comparable.
        design.randomPool.forEach { it.setSeed(7) }
        val rows = design.createLayout(text).rows
        assertEquals(text.split(" "), rows.flatMap { it.words })
        for (row in rows) {
            assertTrue(row is TextRow)
            // Every text row spans the full layout width of 1000, whatever its word count.
            assertEquals(1000f, row.size.width)
            assertTrue(row.size.height > 0f)
        }
        design.randomPool.forEach { it.setSeed(7) }
        // Compares pairs of row class and words, so a different row kind or a different word split
        // would both show.
        assertEquals(rows.map { it.javaClass to it.words }, design.createLayout(text).rows.map { it.javaClass to it.words })

        // Blocks light frames its text rows with a line above and below.
        val light = TextDesignBlocksLight()
        // Shares the handler whose AssetConfig already holds both fonts.
        light.stateHandler = design.stateHandler
        val lightRows = light.createLayout(text).rows
        assertTrue(lightRows.first() is TextDesignRowForm)
        assertTrue(lightRows.last() is TextDesignRowForm)
        // The form rows must carry no words, or this flat list would differ from the text's words.
        assertEquals(text.split(" "), lightRows.flatMap { it.words })
    }

    @Test
    fun maskedRowsSetTheirTextInsideTheMask() {
        val stateHandler = stateHandler()
        val design = TextDesignMasked("imgly_text_design_masked", listOf("imgly_font_open_sans_bold"))
        design.stateHandler = stateHandler
        val rows = design.createLayout(text).rows
        assertEquals(text.split(" "), rows.flatMap { it.words })
        for (row in rows) {
            // A cast, not a check: a row of any other kind fails the test with a
            // ClassCastException.
            row as MaskedRow
            assertTrue(row.visible)
            val textFrame = row.getTextFrame()
            val frame = row.getFrame()
            // Strict on both sides: the text frame must be inset from the mask's frame at the left
            // and at the right.
            assertTrue(textFrame.left > frame.left && textFrame.right < frame.right)
        }
    }
}
