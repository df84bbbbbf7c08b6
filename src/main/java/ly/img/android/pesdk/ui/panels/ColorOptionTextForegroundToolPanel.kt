/*
 * Connects the text colour panel to the text state. The shown colour is the selected text layer's
 * colour, or the text tool's remembered one when no layer is selected.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep

import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEntity

/**
 * The text colour of the selected text layer ("imgly_tool_text_foreground_color"): the colours of UiConfigText.textColorList; the
 * chosen one goes to the layer and becomes the text tool's text colour.
 */
class ColorOptionTextForegroundToolPanel @Keep constructor(stateHandler: StateHandler) : I(stateHandler) {

    override fun getColorList(): List<AdapterEntity> = textConfig.textColorList

    override fun getColor(): Int = currentTextLayerSettings?.stickerConfig?.color ?: uiStateText.getTextColor()

    override fun setColor(color: Int) {
        // Stored before the layer check, so the choice applies to the next text even when no layer
        // is selected.
        uiStateText.setTextColor(color)
        val layer = currentTextLayerSettings ?: return
        val config = layer.stickerConfig
        // A new config keeps the old text, alignment, font and background colour, changes only the
        // text colour, and is assigned back to the layer.
        layer.stickerConfig = TextStickerConfig(config.text, config.align, config.font, color, config.backgroundColor)
    }
}
