/*
 * Fills two horizontal lists on attach. In the first, the configured tools push their id onto the
 * menu stack when tapped. In the second, quick options of type 0 and 1 undo and redo the local
 * state. Quick options go through a FilteredDataSourceList that drops the remove-background entry
 * unless isActive is true. Detaching clears both adapters' data and drops the references, and
 * refreshItems rebinds both lists.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alrolio.android.R
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEntity
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToolItem
import ly.img.android.pesdk.ui.utils.FilteredDataSourceList

/**
 * The editor's main menu: the tools of [UiConfigMainMenu.toolList]; a tap opens the tool's panel.
 * Its quick options undo and redo the edit.
 */
open class MenuToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    DataSourceListAdapter.ItemClickListener<AdapterEntity> {

    private val menuConfig: UiConfigMainMenu = stateHandler.getStateModel(UiConfigMainMenu::class.java)
    private var toolsAdapter: DataSourceListAdapter? = null

    /** Whether background removal is supported: only then is the remove-background quick option listed. */
    @JvmField
    var isActive = false

    /** The menu's quick options (undo/redo, ...), filtered by [isActive]; null while detached. */
    @JvmField
    var itemList: FilteredDataSourceList<OptionItem>? = null

    /** The adapter of the quick options; null while detached. */
    @JvmField
    var adapter: DataSourceListAdapter? = null

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_main_menu

    /** The main menu is left by closing the editor, not by cancel or accept. */
    override val isCancelable: Boolean get() = false

    override val isAcceptable: Boolean get() = false

    /** The menu's undo and redo go through the editor's history (level 0). */
    override fun getHistoryLevel(): Int = 0

    override fun onAttached(context: Context, panelView: View) {
        // The layout must contain this list, because the !! throws when the view is missing.
        val list: RecyclerView = panelView.findViewById(R.id.optionList)!!
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        toolsAdapter = DataSourceListAdapter().also {
            it.setData(menuConfig.toolList)
            it.onItemClickListener = this
            list.adapter = it
        }
        val quickList: RecyclerView = panelView.findViewById(R.id.quickOptionList)!!
        quickList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        itemList = FilteredDataSourceList<OptionItem>().also {
            it.source = menuConfig.quickOptionsList
            it.setFilter(object : FilteredDataSourceList.Filter<OptionItem> {
                // An item passes when it is not the remove-background option, or when isActive is
                // true. isActive is read each time the filter runs, not captured once.
                override fun accept(item: OptionItem) = item.type != REMOVE_BACKGROUND_OPTION || isActive
            })
        }
        adapter = DataSourceListAdapter().also {
            it.setData(itemList)
            it.onItemClickListener = this
            quickList.adapter = it
        }
    }

    override fun onDetached() {
        // Clearing the data before dropping each adapter leaves no entries bound to it after
        // detach.
        toolsAdapter?.setData(null)
        toolsAdapter = null
        adapter?.setData(null)
        adapter = null
        itemList = null
    }

    override fun onItemClick(entity: AdapterEntity) {
        if (entity is ToolItem) {
            // The tool's id goes onto the UiStateMenu stack.
            uiStateMenu.pushTool(entity.id)
        } else if (entity is OptionItem) {
            // The quick options 0 and 1 of UiConfigMainMenu: undo and redo of the whole edit.
            when (entity.type) {
                // Any other option type, including REMOVE_BACKGROUND_OPTION (4), has no branch
                // here and is ignored by this method.
                0 -> undoLocalState()
                1 -> redoLocalState()
            }
        }
    }

    /** Binds the tool entries again. */
    fun refreshItems() {
        // Both adapters are null-checked, so calling this while detached does nothing.
        toolsAdapter?.invalidateItems()
        adapter?.invalidateItems()
    }

    companion object {
        /** Type of the remove-background quick option of [UiConfigMainMenu.quickOptionsList]. */
        const val REMOVE_BACKGROUND_OPTION = 4
    }
}
