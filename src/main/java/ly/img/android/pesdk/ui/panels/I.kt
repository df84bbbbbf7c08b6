/*
 * Base class for color-option tool panels that act on the selected text layer. In preAttach it
 * records the layer list's selected layer in currentTextLayerSettings for subclasses to read, and
 * in onDetached it clears that field again. Undo history is scoped to LayerListSettings and the
 * panel reports history level -2.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateText

abstract class I(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {
    val textConfig: UiConfigText = stateHandler[UiConfigText::class]
    val uiStateText: UiStateText = stateHandler[UiStateText::class]
    /**
     * Null before attach, after detach, or when the selection at attach time was not a text layer;
     * only this class can assign it.
     */
    var currentTextLayerSettings: TextLayerSettings? = null
        private set
    private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class]

    override fun getHistoryLevel() = -2

    override fun getHistorySettings(): Array<Class<out Settings<*>>> =
        arrayOf<Class<out Settings<*>>>(LayerListSettings::class.java)

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        // as? gives null instead of throwing when the selected layer is another type or is null.
        currentTextLayerSettings = layerListSettings.selectedLayer as? TextLayerSettings
    }

    override fun onDetached() {
        super.onDetached()

        currentTextLayerSettings = null
    }
}
