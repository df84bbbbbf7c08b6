/*
 * Lets the user pick a text design for the currently selected text-design layer from a horizontal
 * list. onAttached loads the designs from UiConfigTextDesign, wires an adapter and click listener,
 * caches the selected layer and highlights the design it already uses; refresh repeats the caching
 * and highlighting when the selection changes. A click resolves the full TextDesign from
 * AssetConfig, writes it and a fresh seed to the layer, dispatches the matching events and saves
 * local state. The show and exit animators fade and slide the list or panel over 300 ms.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import androidx.annotation.Keep

import com.alrolio.android.R

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.ui.adapter.AdapterEntity
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign
import ly.img.android.pesdk.ui.panels.item.TextDesignItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.LayerTypeRestorer

class TextDesignLayoutToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    /**
     * State objects are fetched once at construction and shared by the attach, refresh and click
     * paths.
     */
    private val uiState: UiStateTextDesign = stateHandler[UiStateTextDesign::class]
    private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class]
    private val uiConfig: UiConfigTextDesign = stateHandler[UiConfigTextDesign::class]
    private val assetConfig: AssetConfig = stateHandler[AssetConfig::class]

    override fun getLayoutResource(): Int {
        return R.layout.imgly_panel_tool_text_design_option
    }

    /**
     * Assigned in onAttached; setSelection reads it, so it must run only after attach.
     */
    private lateinit var textDesignList: DataSourceIdItemList<TextDesignItem>
    /**
     * Only LayerListSettings is declared for this panel's history.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>?>> {
        return arrayOf(LayerListSettings::class.java)
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        textDesignList = uiConfig.getTextDesignList()

        optionList = panelView.findViewById(R.id.optionList)
        val listAdapter = DataSourceListAdapter()
        listAdapter.setData(textDesignList)
        listAdapter.onItemClickListener = TextDesignItemClickListener()

        this.listAdapter = listAdapter

        // Only a text-design layer is cached; any other selection leaves the field unchanged, so
        // it stays null on a first attach and setSelection does nothing.
        val layerSettings = layerListSettings.selectedLayer
        if (layerSettings is TextDesignLayerSettings) {
            this.layerSettings = layerSettings
        }

        // The selection is marked on the adapter before the adapter is handed to the list view.
        setSelection()
        optionList?.setAdapter(listAdapter)
    }

    private var listAdapter: DataSourceListAdapter? = null
    private var optionList: HorizontalListView? = null
    private var layerSettings: TextDesignLayerSettings? = null

    override fun onDetached() {
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun createShowAnimator(panelView: View): Animator {
        // A local copy lets the nullable property be smart-cast. If it is null, the returned set
        // has no child animators and only the 300 ms duration.
        val horizontalListView = optionList
        val animatorSet = AnimatorSet()
        if (horizontalListView != null) {
            val animatorList1 = ObjectAnimator
                .ofFloat(horizontalListView, "alpha", 0f, 1f)
            // Slides up from one list height below its resting place to 0, while the alpha
            // animator fades it in.
            val animatorList = ObjectAnimator
                .ofFloat(
                    horizontalListView, "translationY",
                    horizontalListView.height.toFloat(), 0f
                )
            animatorSet.playTogether(
                animatorList1,
                animatorList
            )
            animatorSet.addListener(LayerTypeRestorer(horizontalListView))
        }
        animatorSet.duration = 300
        return animatorSet

    }

    /**
     * The whole panel fades out and drops by the list height, falling back to the panel's own
     * height when the list is absent.
     */
    override fun createExitAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator
                .ofFloat(
                    panelView, "translationY", 0f,
                    (optionList?.height ?: panelView.height).toFloat()
                ))
        animatorSet.addListener(LayerTypeRestorer(panelView))
        animatorSet.setDuration(300)
        return animatorSet
    }

    override fun refresh() {
        // The layer is re-read because the selection may have changed since attach; a
        // non-text-design selection keeps the previous layer and selection.
        val layerSettings = layerListSettings.selectedLayer
        if (layerSettings is TextDesignLayerSettings) {
            this.layerSettings = layerSettings

            setSelection()
        }
    }


    /**
     * Maps the layer's current design to a list item through its version-less id. A null design,
     * id or missing item leaves everything untouched; otherwise the item is marked, scrolled into
     * view and local state is saved.
     */
    fun setSelection() {
        this.layerSettings?.let { settings ->
            val textDesign = settings.stickerConfigValue
            if (textDesign != null) {
                val id = textDesign.idWithoutVersion
                if (id != null) {
                    val item =
                        textDesignList.findById(
                            id
                        ) as TextDesignItem?

                    if (item != null) {
                        listAdapter?.setSelection(item)
                        optionList?.scrollToEntity(item)
                        saveLocalState()
                    }

                }
            }
        }
    }


    inner class TextDesignItemClickListener : DataSourceListAdapter.ItemClickListener<AdapterEntity> {
        override fun onItemClick(entity: AdapterEntity) {
            // The selected layer is re-read here instead of using the cached field, and nothing
            // happens unless both it and the item are present.
            val item = entity as TextDesignItem?
            val layerSettings = layerListSettings.selectedLayer as? TextDesignLayerSettings
            if (layerSettings != null && item != null) {
                val textDesignList = assetConfig.getAssetMap(TextDesign::class.java)
                // The item resolves its config against the TextDesign asset map; a null result
                // skips all updates.
                val textDesign = item.findConfig(textDesignList) as TextDesign?
                if (textDesign != null) {
                    // The id is stored in UI state first, then the design is set on the layer, and
                    // the CONFIG event is dispatched before the seed changes.
                    uiState.setTextDesignId(textDesign.id)
                    layerSettings.stickerConfigValue = textDesign
                    layerSettings.dispatchEvent("TextDesignLayerSettings.CONFIG", false)
                    // A new seed lets the design lay itself out anew
                    layerSettings.seed = System.nanoTime()
                    layerSettings.dispatchEvent("TextDesignLayerSettings.SEED", false)
                    // Saved after both the design and seed events, so one history step covers the
                    // whole change.
                    saveLocalState()
                }
            }
        }
    }

}
