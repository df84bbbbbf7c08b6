package ly.img.android.pesdk.backend.text_design

import ly.img.android.SdkUtils
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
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
        val design = object : TextDesign("imgly_text_design_plain", listOf("imgly_font_archivo_black")) {}
        design.stateHandler = stateHandler

        val text = "Good morning\nto all of\tyou dear friends"
        val layout = design.createLayout(text)

        val words = listOf("Good", "morning", "to", "all", "of", "you", "dear", "friends")
        // 8 words give ceil(sqrt(8)) = 3 rows, maybe one more; rows under 3 letters are merged.
        assertTrue(layout.rows.size in 2..4)
        assertEquals(words, layout.rows.flatMap { it.words })
        for (row in layout.rows) {
            assertTrue(row.words.countNumberOfCharacters() >= 3)
            val element = row.getElements().single()
            assertEquals(row.words.joinToString(" "), element.text)
            assertEquals(font, element.font)
        }
    }
}
