/*
 * Text entry panel. On attach it remembers the selected text layer, if any, fills the input with
 * that layer's text and focuses the field. The text is applied only in onBeforeDetach, and only
 * when the panel is not canceled and the text is not blank, so typing alone never changes a layer.
 * An existing layer gets a new TextStickerConfig with only the text replaced. Without one, a layer
 * is built from UiStateText's font id, colours and alignment, added to the list and put into edit
 * mode.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.text.InputFilter
import android.view.View
import android.widget.EditText

import androidx.annotation.Keep

import com.alrolio.android.R

import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text.b
import ly.img.android.pesdk.ui.model.state.UiStateText

/**
 * The text input of the text tool ("imgly_tool_text"). With a text layer selected it edits that
 * layer's text; otherwise accepting adds a new text layer with the text tool's current font, colours
 * and alignment ([UiStateText]) and selects it, which opens its options. Emoji are filtered out of the
 * input ([b]).
 */
class TextToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class]
    private val assetConfig: AssetConfig = stateHandler[AssetConfig::class]
    private val uiStateText: UiStateText = stateHandler[UiStateText::class]

    private var textInput: EditText? = null
    private var editedLayer: TextLayerSettings? = null

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_text

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        editedLayer = layerListSettings.selectedLayer as? TextLayerSettings
        textInput = panelView.findViewById<EditText>(R.id.textInputField)?.also {
            // Assigning the array replaces any input filters set by the layout.
            it.filters = arrayOf<InputFilter>(b())
            // Without an edited layer the field starts empty.
            it.setText(editedLayer?.stickerConfig?.text ?: "")
            it.requestFocus()
        }
    }

    override fun onBeforeDetach(panelView: View, isCanceled: Boolean): Int {
        val text = textInput?.text?.toString() ?: ""
        // Whitespace-only text counts as blank: accepting "  " changes nothing and adds no layer.
        if (!isCanceled && text.isNotBlank()) {
            val layer = editedLayer
            if (layer != null) {
                val config = layer.stickerConfig
                layer.stickerConfig = TextStickerConfig(text, config.align, config.font, config.color, config.backgroundColor)
            } else {
                // A font id with no matching asset falls back to FontAsset.DEFAULT.
                val font = assetConfig.getAssetById(FontAsset::class.java, uiStateText.getFontId()) ?: FontAsset.DEFAULT
                val newLayer = TextLayerSettings(
                    TextStickerConfig(text, uiStateText.alignment, font, uiStateText.getTextColor(), uiStateText.getBackgroundColor())
                )
                // The layer is added before setInEditMode, so it is already in the list when it is
                // selected.
                layerListSettings.addLayer(newLayer)
                newLayer.setInEditMode(true, true)
            }
        }
        return super.onBeforeDetach(panelView, isCanceled)
    }

    override fun onDetached() {
        textInput = null
        // Cleared so the next attach starts from the selection at that time, not a stale layer.
        editedLayer = null
    }
}
