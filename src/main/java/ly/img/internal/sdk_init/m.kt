/*
 * Fills the photo editor's UI config states with asset-pack content, and links a main-menu panel
 * to its title string. The init block runs once, when m is first accessed, so the links exist
 * before the body of the first call to a runs. Inside a, filters, fonts, frames, overlays and
 * stickers each sit in their own try block. A NoClassDefFoundError skips only that group, and the
 * groups after it still load.
 */
package ly.img.internal.sdk_init

import com.alrolio.android.R

import ly.img.android.pesdk.assets.AssetPacks
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.panels.MenuToolPanel
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem
import ly.img.android.pesdk.backend.model.state.manager.StateManager
import ly.img.android.pesdk.ui.model.data.PanelData
import ly.img.android.pesdk.ui.model.data.TitleData
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList

object m {

    @JvmStatic
    fun a(stateHandler: StateManager) {
        // Filter
        try {
            val filter = stateHandler.get(UiConfigFilter::class)
            // set replaces the current filter list with the pack's list.
            filter.filterList.set(
                AssetPacks.filters()
            )
        } catch (e: NoClassDefFoundError) {
        }

        // Font
        try {
            val text = stateHandler.get(UiConfigText::class)
            text.fontList.set(AssetPacks.fonts())
        } catch (e: NoClassDefFoundError) {
        }

        // Frame
        try {
            val frame = stateHandler.get(UiConfigFrame::class)
            val frameList = AssetPacks.frames()
            // The frame list is held by a property delegate
            (frame.frameListValue as DataSourceIdItemList<AbstractIdItem>).set(frameList)
        } catch (e: NoClassDefFoundError) {
        }

        // Overlay
        try {
            val overlay = stateHandler.get(UiConfigOverlay::class)
            overlay.overlayList.set(AssetPacks.overlays())
        } catch (e: NoClassDefFoundError) {
        }

        //Audio
        try {
            // UiConfigAudio and the Soundstripe music library (a music server's catalogue) are not in
            // the tree (video editor only).
//            val audio = stateHandler.get(UiConfigAudio::class)
            // A single category item serves as the audio track list.
//            audio.setAudioTrackLists(SoundstripeAudioCategoryItem())
        } catch (e: NoClassDefFoundError) {
        }

        // Sticker
        try {
            val sticker = stateHandler.get(UiConfigSticker::class)
            // The sticker categories are gathered in this list first and handed to the state in a
            // single set call.
            val stickerList = DataSourceIdItemList<AbstractIdItem>()
            // This inner try lets the shapes category still be added when the emoticon pack's
            // classes are missing.
            try {
                stickerList.add(
                    StickerCategoryItem(
                        "imgly_sticker_category_emoticons",
                        R.string.imgly_sticker_category_name_emoticons,
                        ImageSource.create(R.drawable.imgly_sticker_emoticons_grin),
                        AssetPacks.emoticonStickers()
                    )
                )
            } catch (e: NoClassDefFoundError) {
            }
            try {
                stickerList.add(
                    AssetPacks.shapesCategory()
                )
            } catch (e: NoClassDefFoundError) {
            }
            // This runs even if both categories failed, so the state may receive an empty list.
            sticker.stickerListsValue.set(stickerList)
        } catch (e: NoClassDefFoundError) {
        }
    }

    init {
        // UI
        UiState.titleLinker
        // The panel and the title share the id "imgly_tool_mainmenu". A change to one id must be
        // made to the other too, or the title won't match the panel.
        UiState.UiLinkers.linkPanel(
            PanelData(
                MenuToolPanel::class.java,
                "imgly_tool_mainmenu"
            )
        )
        UiState.UiLinkers.linkTitle(
            TitleData(
                "imgly_tool_mainmenu",
                R.string.pesdk_editor_title_name
            )
        )
    }
}
