package ly.img.android.pesdk.ui.model.state

import io.sentry.android.core.SentryLogcatAdapter
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateObservable
import ly.img.android.pesdk.ui.model.data.PanelData
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import java.lang.reflect.InvocationTargetException

/**
 * UIStateMenu stores the current state of the user interface navigation,
 * like the stack of the opened tools.
 */

class UiStateMenu : ImglyState() {
  /**
   * The stack of the opened tools.
   */
  lateinit var toolStack: ToolStack
  internal var toolId: String? = null

  /**
   * Lazily resolved reference to the [ProgressState].
   */
  val progressStateLazy = lazy { getState(ProgressState::class.java) }

  var updatingStack = false

  override fun attachToHandler(stateHandler: StateHandler) {
    // Make sure the main menu config state exists
    // The main menu config lists the tools; preparing its list sets the tool id this menu starts with.
    stateHandler.getStateModel(UiConfigMainMenu::class.java).prepareToolList()
    toolStack = ToolStack(stateHandler)
    // The stack always starts with the root tool; getToolId falls back to the main menu id, and a
    // root id panelLinker cannot find throws here.
    toolStack.add(UiState.panelLinker.findById(getToolId())!!)
    // Registered only now: its init call may already change the stack (a layer selected before the menu existed).
    super.attachToHandler(stateHandler)

    // Call UI to come inside the tool
    dispatchEvent("UiStateMenu.TOOL_STACK_CHANGED", false)
    dispatchEvent("UiStateMenu.ENTER_TOOL", false)
  }

  /**
   * Replace the current tool with the passed tool, or reset the stack if the tool is unknown.
   *
   * @param toolId The next tool to show.
   */
  fun replaceActiveTool(toolId: String) {
    val panelData: PanelData? = UiState.panelLinker.findById(toolId)
    if (panelData != null) {
      val currentToolData: ToolStackEntry = activeToolEntry

      // Check if the call want to change the panel
      if (currentToolData.panelData != panelData) {
        var isFirstOfEntry = true

        // Close all sub panels
        for (i in toolStack.size - 1 downTo 1) {
          toolStack.removeAt(i).toolPanel.detach(false)
          isFirstOfEntry = false
        }

        toolStack.add(panelData)
        dispatchEvent("UiStateMenu.TOOL_STACK_CHANGED", false)
        // ENTER_TOOL only when the stack held just the root; if any sub panel was closed,
        // LEAVE_TOOL is sent instead.
        if (isFirstOfEntry) dispatchEvent("UiStateMenu.ENTER_TOOL", false)
        else dispatchEvent("UiStateMenu.LEAVE_TOOL", false)
      } else {
        // The same panel is requested again, so it is refreshed rather than rebuilt (once shown: attaching binds it).
        if (activeToolEntry.toolPanel.isAttached) activeToolEntry.toolPanel.refresh()
      }
    } else {
      resetToolStack()
    }
  }

  fun resetToolStack() {
    // Guards against re-entry: listeners of the events below may call back into resetToolStack
    // while the stack is being trimmed.
    if (toolStack.size > 1 && !updatingStack) {
      updatingStack = true
      var isFirstOfEntry = true

      // Close all sub panels
      for (i in toolStack.size - 1 downTo 1) {
        // Pops from the end once per non-root index; with size 4 that is three pops, leaving only
        // the root.
        toolStack.removeLastOrNull()?.toolPanel?.detach(false)
        isFirstOfEntry = false
      }

      dispatchEvent("UiStateMenu.TOOL_STACK_CHANGED", false)
      if (isFirstOfEntry) dispatchEvent("UiStateMenu.ENTER_TOOL", false)
      else dispatchEvent("UiStateMenu.LEAVE_TOOL", false)
      dispatchEvent("UiStateMenu.ENTER_GROUND", false)
      updatingStack = false
    }
  }

  fun pushTool(toolId: String) {
    val panelData = UiState.panelLinker.findById(toolId)
    if (panelData != null) {
      // Pushing the panel that is already on top only sends REFRESH_PANEL, so the same tool is
      // never stacked twice in a row.
      if (panelData != activeToolEntry.panelData) {
        toolStack.add(panelData)
        dispatchEvent("UiStateMenu.TOOL_STACK_CHANGED", false)
        dispatchEvent("UiStateMenu.ENTER_TOOL", false)
      } else dispatchEvent("UiStateMenu.REFRESH_PANEL", false)
    } else {
      resetToolStack()
    }
  }


  /**
   * @return The id of the first tool, the main menu if none is set.
   */
  fun getToolId(): String = toolId ?: "imgly_tool_mainmenu"


  class ToolStackEntry internal constructor(@JvmField val panelData: PanelData,
                                            @JvmField val toolPanel: AbstractToolPanel)

  class ToolStack(private val stateHandler: StateHandler) : ArrayList<ToolStackEntry>() {
    /**
     * Creates the panel for the given panel data and adds it to the stack.
     */
    fun add(panelData: PanelData): Boolean {
      var panel: AbstractToolPanel? = null
      try {
        // Every panel class needs a public constructor taking a single StateHandler; reflection
        // failures other than a missing class are rethrown unchecked.
        val toolPanel = panelData.panelClass.getConstructor(StateHandler::class.java).newInstance(stateHandler) as AbstractToolPanel
        if (toolPanel.allowedByLicense()) {
          panel = toolPanel
        } else {
          SentryLogcatAdapter.e("IMGLY", "Your license do not cover this feature")
        }
      } catch (e: NoClassDefFoundError) {
        // A missing class is logged, not thrown, so optional panels can be absent and add simply
        // returns false.
        SentryLogcatAdapter.e("IMGLY", "Panel class not found, you may not have included the package", e)
      } catch (e: InstantiationException) {
        throw RuntimeException(e)
      } catch (e: IllegalAccessException) {
        throw RuntimeException(e)
      } catch (e: NoSuchMethodException) {
        throw RuntimeException(e)
      } catch (e: InvocationTargetException) {
        throw RuntimeException(e)
      }
      return if (panel != null) {
        add(ToolStackEntry(panelData, panel))
      } else {
        SentryLogcatAdapter.e("IMGLY", "Panel class not found, you may not have included the package")
        false
      }
    }
  }

  /**
   * These three getters read the top of the stack and throw if the stack is empty.
   */
  val activeToolData: PanelData
    get() = toolStack[toolStack.size - 1].panelData

  val activeToolEntry: ToolStackEntry
    get() = toolStack[toolStack.size - 1]

  val activePanel: AbstractToolPanel
    get() = toolStack[toolStack.size - 1].toolPanel

  /**
   * Call on the usual "close" press.
   *
   * This will fire the `UiStateMenu.CLOSE_CLICKED` event.
   */
  fun onCloseClicked() {
    // Close clicks are ignored once the progress state reports finished.
    if (!progressStateLazy.value.finished.get()) {
      dispatchEvent("UiStateMenu.CLOSE_CLICKED", false)
    }
  }

  /**
   * Use this method to Leave the current [AbstractToolPanel]
   *
   * @param isChangeCanceled Set it to true if the changes have been cancled and should be reset.
   */
  fun leaveTool(isChangeCanceled: Boolean) {
    // The root entry is never left; with one entry this does nothing.
    if (toolStack.size > 1) {
      val activeToolStackEntry = activeToolEntry
      val toolPanel = activeToolStackEntry.toolPanel
      // A panel may veto leaving; it is then told via onDetachPrevented and stays on the stack.
      if (toolPanel.canDetach()) {
        dispatchEvent(if (isChangeCanceled) "UiStateMenu.CANCEL_AND_LEAVE" else "UiStateMenu.ACCEPT_AND_LEAVE", false)
        // Removed before detach so listeners of the following events see the new top entry.
        toolStack.remove(activeToolStackEntry)
        toolPanel.detach(isChangeCanceled)

        if (isChangeCanceled) {
          // Reverting runs after detach(true) and before onDetach.
          toolPanel.revertChanges()
        }

        toolPanel.onDetach()
        dispatchEvent("UiStateMenu.TOOL_STACK_CHANGED", false)
        dispatchEvent(if (isChangeCanceled) "UiStateMenu.LEAVE_AND_REVERT_TOOL" else "UiStateMenu.LEAVE_TOOL", false)
        // ENTER_GROUND fires only once the root is on top again.
        if (toolStack.size == 1) {
          dispatchEvent("UiStateMenu.ENTER_GROUND", false)
        }
      } else {
        toolPanel.onDetachPrevented(isChangeCanceled)
      }
    }
  }

}
