/*
 * Base for sticker option panels that choose colors. It supplies the sticker color list from
 * UiConfigSticker to ColorOptionToolPanel and records history on LayerListSettings at level -2. It
 * also tracks the selected image sticker layer: preAttach sets imageStickerLayer from the selected
 * layer, and onDetached clears it again.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View

import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.utils.DataSourceArrayList

abstract class StickerOptionToolPanel2(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {
    override fun getHistoryLevel(): Int = -2

    override fun getHistorySettings(): Array<Class<out Settings<*>>> {
        return arrayOf(LayerListSettings::class.java)
    }

    /**
     * The layer list settings for all layer.
     */
    val layerListSettings = stateHandler[LayerListSettings::class.java]

    val uiConfigSticker = stateHandler[UiConfigSticker::class.java]

    /**
     * The color entries come straight from UiConfigSticker's stickerColorList.
     */
    override fun getColorList(): List<ly.img.android.pesdk.ui.adapter.AdapterEntity> {
        return uiConfigSticker.stickerColorList
    }

    var imageStickerLayer: ImageStickerLayerSettings? = null

    override fun onDetached() {
        super.onDetached()
        // Cleared after the base class detaches, so the layer reference is not kept past detach.
        imageStickerLayer = null
    }

    override fun preAttach(context: Context?, optionToolView: View) {
        super.preAttach(context, optionToolView)

        // The as? cast yields null when no layer is selected or the selected layer is not an image
        // sticker, instead of throwing.
        imageStickerLayer = layerListSettings.selectedLayer as? ImageStickerLayerSettings
    }
}
