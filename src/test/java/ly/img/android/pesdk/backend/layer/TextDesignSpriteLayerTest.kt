/*
 * Registers two font assets and makes a text-design layer with the equal-width design, which names
 * one of them. Adding the layer to the layer list gives it a TextDesignSpriteLayer. The test sets
 * the layer's bounds and runs its render task by hand with a CanvasTexture and a pending size,
 * then checks the laid-out words. It draws the text renderer into a bitmap whose height follows
 * the renderer's aspect and looks for any non-transparent pixel. Last, a horizontal flip of the
 * image must mirror the text layer too.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import ly.img.android.SdkUtils
import ly.img.android.opengl.textures.CanvasTexture
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** A text-design layer in the layer list: its sprite layer lays the text out and draws it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextDesignSpriteLayerTest {

    @Test
    fun layerInTheListLaysOutItsTextAndDrawsIt() {
        SdkUtils.context = RuntimeEnvironment.getApplication()
        val stateHandler = StateHandler(RuntimeEnvironment.getApplication(), PhotoEditorSettingsList())
        // Fonts are registered by id in the asset config before the design that names them is
        // made.
        stateHandler.getStateModel(AssetConfig::class.java).addAsset(
            FontAsset("imgly_font_petit_formal_script", "fonts/imgly_font_petit_formal_script.ttf"),
            FontAsset("imgly_font_bungee_inline", "fonts/imgly_font_bungee_inline.ttf")
        )
        val settings = TextDesignLayerSettings(TextDesignEqualWidth("imgly_text_design_equal_width", listOf("imgly_font_petit_formal_script")))
        settings.text = "Good morning to all of you"
        settings.color = Color.RED
        stateHandler.getStateModel(LayerListSettings::class.java).addLayer(settings)

        val layer = settings.layerOrNull as TextDesignSpriteLayer
        layer.setBounds(Rect(0, 0, 1080, 1920))
        // A new layer is placed in the middle of the image.
        assertTrue(settings.isPositioned())

        // The render task lays the text out with the layer's seed (the texture has no surface here).
        layer.glTexture = CanvasTexture()
        // A pending size of 400 * 200 = 80000, held as a single Long product.
        layer.pendingRenderSize = 400L * 200L
        // Runs on the test thread instead of being scheduled, so its results can be read on the
        // next line.
        layer.renderTask.run()
        val layout = layer.textRenderer.textLayout!!
        // Words from all rows are joined in order and both sides are lowercased, so line breaks
        // and letter case set by the design do not matter; the six words of the text must come
        // back once each, in order.
        assertEquals(settings.text.lowercase().split(" "), layout.rows.flatMap { it.words }.map { it.lowercase() })
        assertTrue(layer.textureReady)

        val aspect = layer.textRenderer.calculateAspect()
        // Height is 400 divided by the renderer's width-to-height aspect, truncated: an aspect of
        // 2 gives a 400x200 bitmap.
        val bitmap = Bitmap.createBitmap(400, (400 / aspect).toInt(), Bitmap.Config.ARGB_8888)
        layer.textRenderer.draw(Canvas(bitmap), 400, settings.color, false)
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // A new ARGB_8888 bitmap starts fully transparent, so any pixel with non-zero alpha shows
        // that the renderer drew something.
        assertTrue(pixels.any { Color.alpha(it) != 0 })

        // Flipping the image reaches the layer through its event table: the text is mirrored with it.
        stateHandler.getStateModel(TransformSettings::class.java).setHorizontalFlipped(true)
        assertTrue(settings.horizontalMirrored)
    }
}
