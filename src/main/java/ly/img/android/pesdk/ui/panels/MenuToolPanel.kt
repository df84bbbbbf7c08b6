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
import ly.img.android.pesdk.ui.panels.item.ToolItem

/**
 * The editor's main menu: the tools of [UiConfigMainMenu.toolList]; a tap opens the tool's panel.
 */
open class MenuToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    DataSourceListAdapter.ItemClickListener<AdapterEntity> {

    private val menuConfig: UiConfigMainMenu = stateHandler.getStateModel(UiConfigMainMenu::class.java)
    private var toolsAdapter: DataSourceListAdapter? = null

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_main_menu

    /** The main menu is left by closing the editor, not by cancel or accept. */
    override val isCancelable: Boolean get() = false

    override val isAcceptable: Boolean get() = false

    override fun onAttached(context: Context, panelView: View) {
        val list: RecyclerView = panelView.findViewById(R.id.optionList)!!
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        toolsAdapter = DataSourceListAdapter().also {
            it.setData(menuConfig.toolList)
            it.onItemClickListener = this
            list.adapter = it
        }
    }

    override fun onDetached() {
        toolsAdapter?.setData(null)
        toolsAdapter = null
    }

    override fun onItemClick(entity: AdapterEntity) {
        if (entity is ToolItem) {
            uiStateMenu.pushTool(entity.id)
        }
    }

    /** Binds the tool entries again. */
    fun refreshItems() {
        toolsAdapter?.invalidateItems()
    }
}
