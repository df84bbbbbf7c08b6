/*
 * Connects the background colour panel to the text state. The shown colour is the selected text
 * layer's background colour, or the text tool's remembered one when no layer is selected.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep

import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEntity

/**
 * The background colour of the selected text layer ("imgly_tool_text_background_color"): the colours of UiConfigText.textBackgroundColorList; the
 * chosen one goes to the layer and becomes the text tool's background colour.
 */
class ColorOptionTextBackgroundToolPanel @Keep constructor(stateHandler: StateHandler) : I(stateHandler) {

    override fun getColorList(): List<AdapterEntity> = textConfig.textBackgroundColorList

    override fun getColor(): Int = currentTextLayerSettings?.stickerConfig?.backgroundColor ?: uiStateText.getBackgroundColor()

    override fun setColor(color: Int) {
        // Stored before the layer check, so the choice applies to the next text even when no layer
        // is selected.
        uiStateText.setBackgroundColor(color)
        val layer = currentTextLayerSettings ?: return
        val config = layer.stickerConfig
        // A new config is built from the old one with only the background colour replaced, then
        // assigned back to the layer.
        layer.stickerConfig = TextStickerConfig(config.text, config.align, config.font, config.color, color)
    }
}
