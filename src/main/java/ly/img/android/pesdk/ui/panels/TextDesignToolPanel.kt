/*
 * Loads the selected layer's text into the input on attach, when that layer is a text-design
 * layer. In onBeforeDetach it applies the trimmed input, unless the panel was cancelled. The
 * outcome depends on two things: whether a layer was captured on attach, and whether the trimmed
 * text is empty. onDetached drops both references, so a later attach reads the selection again.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.annotation.Keep
import com.alrolio.android.R
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign

/**
 * The text input of the text-design tool: it edits the text of the selected text-design layer, or,
 * with none selected, accepting it adds a new layer with the text in the design and colour of the
 * ui state (UiStateTextDesign) and selects it. Accepting an empty text removes the selected layer.
 */
open class TextDesignToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    private val layerList: LayerListSettings = stateHandler.getStateModel(LayerListSettings::class.java)
    private val uiStateTextDesign: UiStateTextDesign = stateHandler.getStateModel(UiStateTextDesign::class.java)

    private var textInput: EditText? = null
    private var layer: TextDesignLayerSettings? = null

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_text_design

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        // Any other layer type, or no selection, leaves layer null, which makes accepting create a
        // new layer.
        layer = layerList.selectedLayer as? TextDesignLayerSettings
        textInput = (panelView.findViewById<View>(R.id.textInputField) as EditText).also {
            it.setText(layer?.text ?: "")
            // The cursor goes to the end of the text.
            it.setSelection(it.text.length)
        }
    }

    override fun onBeforeDetach(panelView: View, isCanceled: Boolean): Int {
        val input = textInput
        if (!isCanceled && input != null) {
            // Trimming makes text of only spaces count as empty. For example, "   " removes the
            // selected layer instead of keeping blank text.
            val text = input.text.toString().trim()
            val current = layer
            if (text.isNotEmpty()) {
                if (current == null) {
                    val design = stateHandler.getStateModel(AssetConfig::class.java)
                        .getAssetById(TextDesign::class.java, uiStateTextDesign.getTextDesignId())
                    // If AssetConfig has no design for the ui state's id, the typed text is
                    // dropped and no layer is added.
                    if (design != null) {
                        val settings = TextDesignLayerSettings(design)
                        settings.text = text
                        settings.color = uiStateTextDesign.getTextColor()
                        layerList.addLayer(settings)
                        layerList.setSelectedLayer(settings)
                    }
                } else {
                    current.text = text
                    layerList.setSelectedLayer(current)
                }
            } else if (current != null) {
                // Empty text with no captured layer reaches neither branch and changes nothing.
                layerList.removeLayer(current)
            }
        }
        // 0 is returned in every case, whatever was applied.
        return 0
    }

    override fun onDetached() {
        textInput = null
        layer = null
    }
}
