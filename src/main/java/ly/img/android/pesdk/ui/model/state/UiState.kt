/*
 * Keeps the id of the current panel and offers two asset linkers, one for TitleData and one for
 * PanelData. Both linkers live in the companion object, so every UiState and every call through
 * UiLinkers shares the same two instances.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.linker.AssetLinker
import ly.img.android.pesdk.ui.model.data.PanelData
import ly.img.android.pesdk.ui.model.data.TitleData
import kotlin.jvm.JvmStatic

class UiState : ImglyState() {

    /**
     * Can hold the current panel id.
     */
    @JvmField
    var currentPanelId: String? = null

    object UiLinkers {

        /**
         * Adds the title to the shared titleLinker and returns that same linker, so repeated calls
         * keep adding to one instance.
         */
        @JvmStatic
        fun linkTitle(title: TitleData): AssetLinker<TitleData> = titleLinker.also { it.add(title) }

        /**
         * Works the same way as linkTitle but for panels, adding to the shared panelLinker and
         * returning it.
         */
        @JvmStatic
        fun linkPanel(panel: PanelData): AssetLinker<PanelData> = panelLinker.also { it.add(panel) }
    }

    companion object {
        @JvmField
        val titleLinker: AssetLinker<TitleData> = AssetLinker(TitleData::class.java)

        @JvmField
        val panelLinker: AssetLinker<PanelData> = AssetLinker(PanelData::class.java)
    }

}
