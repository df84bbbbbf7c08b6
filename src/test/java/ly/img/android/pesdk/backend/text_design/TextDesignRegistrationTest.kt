/*
 * Takes the text designs that a fresh PhotoEditorSettingsList registers and checks their ids in
 * order. For each design it then lays out an eight-word text and renders a two-word one. A layout
 * must keep every word and give every row a height; the render must leave at least one
 * non-transparent pixel.
 */
package ly.img.android.pesdk.backend.text_design

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import ly.img.android.SdkUtils
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.renderer.TextDesignRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * The text designs a new settings list registers (AssetsInitializer): each lays a text out with its registered fonts
 * and the renderer draws it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextDesignRegistrationTest {

    @Test
    fun everyRegisteredDesignLaysOutAText() {
        SdkUtils.context = RuntimeEnvironment.getApplication()
        val stateHandler = StateHandler(RuntimeEnvironment.getApplication(), PhotoEditorSettingsList())
        // The list order is asserted, so adding, removing or reordering a registration fails here
        // until the list below is updated.
        val designs = stateHandler.getStateModel(AssetConfig::class.java).getAssetLinker(TextDesign::class.java).toList()
        assertEquals(
            listOf(
                "imgly_text_design_blocks", "imgly_text_design_blocks_condensed", "imgly_text_design_blocks_light",
                "imgly_text_design_blocks_light-v3_5_0", "imgly_text_design_celebrate", "imgly_text_design_celebrate_simple",
                "imgly_text_design_equal_width", "imgly_text_design_equal_width_fat", "imgly_text_design_masked",
                "imgly_text_design_masked_badge", "imgly_text_design_masked_speech_bubble",
                "imgly_text_design_masked_speech_bubble_comic", "imgly_text_design_multiline", "imgly_text_design_particles",
                "imgly_text_design_rotated", "imgly_text_design_sunshine", "imgly_text_design_sunshine-v3_5_0",
                "imgly_text_design_watercolor"
            ),
            designs.map { it.id }
        )
        for (design in designs) {
            design.stateHandler = stateHandler
            val rows = design.createLayout("Good morning to all of you dear friends").rows
            // Words are counted rather than compared, since some designs change their case.
            assertTrue(design.id, rows.flatMap { it.words }.size == 8)
            assertTrue(design.id, rows.all { it.size.height > 0f })

            // A fresh renderer per design, drawn at width 200 in red onto a transparent bitmap.
            val renderer = TextDesignRenderer(stateHandler)
            renderer.textLayout = design.createLayout("Good morning")
            // The height comes from the renderer's aspect: at an aspect of 2.0, 200 / 2.0 = 100,
            // plus 1 to cover the truncation by toInt, gives 101 px.
            val bitmap = Bitmap.createBitmap(200, (200 / renderer.calculateAspect()).toInt() + 1, Bitmap.Config.ARGB_8888)
            renderer.draw(Canvas(bitmap), 200, Color.RED, false)
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            // Any pixel with a non-zero alpha counts; the bitmap starts fully transparent.
            assertTrue(design.id, pixels.any { Color.alpha(it) != 0 })
        }
    }
}
