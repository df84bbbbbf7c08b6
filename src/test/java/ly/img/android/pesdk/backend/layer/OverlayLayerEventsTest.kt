/*
 * Each test builds a fresh state handler and requests its layer list, so the overlay settings have
 * an OverlayGlLayer. The test then works on the layer's state directly. It checks that a
 * blend-mode change keeps bitmapLoaded while a new overlay asset clears it. It also checks that
 * asking isRenderable changes neither the loaded flag nor the layer's canvas and program.
 */
package ly.img.android.pesdk.backend.layer

import com.alrolio.android.R
import ly.img.android.SdkUtils
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** An overlay picked in the OverlaySettings reaches the overlay layer of the layer list through OverlayLayerEventAccessors. */
@RunWith(RobolectricTestRunner::class)
class OverlayLayerEventsTest {

    /** The editor's overlay settings, with the layer list that makes their layer. */
    private fun overlaySettings(): OverlaySettings {
        SdkUtils.context = RuntimeEnvironment.getApplication()
        val stateHandler = StateHandler(RuntimeEnvironment.getApplication(), PhotoEditorSettingsList())
        stateHandler.getStateModel(LayerListSettings::class.java)
        return stateHandler.getStateModel(OverlaySettings::class.java)
    }

    @Test
    fun aNewOverlayMakesTheLayerLoadItsBitmapAnew() {
        val overlay = overlaySettings()
        val layer = overlay.layer as OverlayGlLayer
        // Marked as loaded by hand, with no bitmap decoded, so the test can see which changes
        // reset the flag.
        layer.bitmapLoaded = true

        // A blend mode only re-renders with the loaded bitmap; a new overlay asset drops it.
        overlay.blendMode = BlendMode.MULTIPLY
        assertTrue(layer.bitmapLoaded)
        // The asset is set through the setting's delegate, with the owning settings and the
        // property passed as a property assignment would pass them.
        overlay.overlayAssetSetting.setValue(overlay, OverlaySettings::overlayAsset,
            OverlayAsset("imgly_overlay_golden", R.drawable.imgly_overlay_golden, BlendMode.LIGHTEN))
        assertFalse(layer.bitmapLoaded)
    }

    @Test
    fun theRendererAskingBeforeAFrameKeepsTheLoadedBitmap() {
        val layer = overlaySettings().layer as OverlayGlLayer
        layer.bitmapLoaded = true

        // The renderer asks this before a frame; answering must leave the flag set above as it is.
        assertTrue(layer.isRenderable)
        assertTrue(layer.bitmapLoaded)
    }

    @Test
    fun theRendererAskingBeforeEachFrameKeepsTheShapeAndProgram() {
        val layer = overlaySettings().layer as OverlayGlLayer

        assertTrue(layer.isRenderable)
        // Canvas and program are read after the first check, and must be the very same instances
        // after the second, so a repeated check does not rebuild them.
        val canvas = layer.canvas
        val program = layer.program
        assertTrue(layer.isRenderable)
        assertSame(canvas, layer.canvas)
        assertSame(program, layer.program)
    }
}
