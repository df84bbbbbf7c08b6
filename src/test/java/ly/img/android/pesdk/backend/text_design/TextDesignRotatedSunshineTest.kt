package ly.img.android.pesdk.backend.text_design

import ly.img.android.SdkUtils
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRotated
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextRow
import ly.img.android.pesdk.backend.text_design.model.row.image.ImageRow
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowImage
import ly.img.android.pesdk.backend.text_design.model.row.shearing.TextDesignRowForm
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
        design.randomPool.forEach { it.setSeed(5) }
        val rows = design.createLayout(text).rows
        assertTrue(rows.first() is TextDesignRowForm && rows.last() is TextDesignRowForm)
        val textRows = rows.subList(1, rows.size - 1)
        assertTrue(textRows.all { it is TextRow && it.size.width == 1000f })
        assertEquals(text.uppercase().split(" "), textRows.flatMap { it.words })
        design.randomPool.forEach { it.setSeed(5) }
        assertEquals(rows.map { (it as? TextDesignRowForm)?.formType }, design.createLayout(text).rows.map { (it as? TextDesignRowForm)?.formType })
    }

    @Test
    fun sunshineDecoratesAtMostOneRowAndKeepsItsTextBesideTheImage() {
        val stateHandler = stateHandler()
        val design = TextDesignSunshine()
        design.stateHandler = stateHandler
        val seed = (0L..30L).first { seed ->
            design.randomPool.forEach { it.setSeed(seed) }
            design.createLayout(text).rows.any { it is TextDesignRowImage }
        }
        design.randomPool.forEach { it.setSeed(seed) }
        val rows = design.createLayout(text).rows
        assertTrue(rows.first() is ImageRow && rows.last() is ImageRow)
        assertEquals(text.uppercase().split(" "), rows.flatMap { it.words.map { word -> word.uppercase() } })
        val decorated = rows.filterIsInstance<TextDesignRowImage>().single()
        val textFrame = decorated.getTextFrame()
        assertTrue(textFrame.left >= 1000f * TextDesignRowImage.IMAGE_WIDTH && textFrame.right <= 1000f)
        assertTrue(decorated.getElements().all { it.frame.left >= textFrame.left && it.frame.right <= 1000f })
    }
}
