package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.ui.model.data.a
import ly.img.android.pesdk.ui.model.data.b
import kotlin.jvm.JvmStatic

class UiState : ImglyState() {

    /**
     * Can hold the current panel id.
     */
    @JvmField
    var currentPanelId: String? = null

    object UiLinkers {

        /**
         * Both link functions hand the input to the one shared linker held in the companion and
         * give back that same instance, so each call replaces the previous input for every caller.
         */
        @JvmStatic
        fun linkTitle(title: b): ly.img.android.pesdk.linker.a<b> = titleLinker.also { it.d(title) }

        @JvmStatic
        fun linkPanel(panel: a): ly.img.android.pesdk.linker.a<a> = panelLinker.also { it.d(panel) }
    }

    companion object {
        @JvmField
        val titleLinker: ly.img.android.pesdk.linker.a<b> = ly.img.android.pesdk.linker.a(b::class.java)

        @JvmField
        val panelLinker: ly.img.android.pesdk.linker.a<a> = ly.img.android.pesdk.linker.a(a::class.java)
    }

}
