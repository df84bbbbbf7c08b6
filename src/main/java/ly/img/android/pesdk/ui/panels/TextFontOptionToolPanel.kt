/*
 * Shows the configured font previews with the current font selected. The current font comes from
 * the selected text layer or, failing that, from the font id in UiStateText. A tap resolves the
 * tapped item to a FontAsset and records its id in UiStateText. When a text layer is selected, the
 * tap also replaces that layer's sticker config with one carrying the new font, then saves the
 * local state.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View

import androidx.annotation.Keep

import com.alrolio.android.R

import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEntity
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView

/**
 * Font list of the text tool ("imgly_tool_text_font"): [UiConfigText.fontPreviewList] with the selected
 * text layer's font selected; a tap gives the layer the tapped font and makes it the text tool's font.
 */
class TextFontOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    DataSourceListAdapter.ItemClickListener<AdapterEntity> {
    private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class]
    private val assetConfig: AssetConfig = stateHandler[AssetConfig::class]
    private val uiConfig: UiConfigText = stateHandler[UiConfigText::class]
    private val uiStateText: UiStateText = stateHandler[UiStateText::class]

    private var listView: HorizontalListView? = null

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_text_font

    override fun getHistoryLevel() = 1

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        // Falls back to the ui state's font when the selected layer is not a text layer or its
        // config yields no font id.
        val fontId = (layerListSettings.selectedLayer as? TextLayerSettings)?.stickerConfig?.font?.id ?: uiStateText.getFontId()
        // An id that is not in the preview list leaves the list without a selection.
        val selected = uiConfig.fontPreviewList.firstOrNull { it.id == fontId }
        val adapter = DataSourceListAdapter().also {
            it.setData(uiConfig.fontPreviewList)
            it.setSelection(selected)
            it.onItemClickListener = this
        }
        listView = panelView.findViewById<HorizontalListView>(R.id.optionList)?.also { list ->
            list.adapter = adapter
            if (selected != null) list.scrollToItem(selected)
        }
    }

    override fun onItemClick(entity: AdapterEntity) {
        val fontItem = entity as? FontItem ?: return
        // Items without a matching FontAsset are ignored entirely, so UiStateText keeps its font
        // id as well.
        val font = fontItem.getConfig(assetConfig.getAssetMap(FontAsset::class.java)) ?: return
        uiStateText.setFontId(fontItem.id)
        // The font id is stored before this check, so with no text layer selected the tap still
        // changes UiStateText's font id.
        val layer = layerListSettings.selectedLayer as? TextLayerSettings ?: return
        val config = layer.stickerConfig
        // A new config is built instead of changing the old one, and its text, alignment and both
        // colours are copied unchanged.
        layer.stickerConfig = TextStickerConfig(config.text, config.align, font, config.color, config.backgroundColor)
        saveLocalState()
    }

    override fun onDetached() {
        listView = null
    }
}
