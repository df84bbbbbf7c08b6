/*
 * Supplies the state calls for this package, grouped by how they are dispatched: synchronously, on
 * the main thread or on a worker thread, plus one init call. Every instance returns the
 * companion's shared maps, so all instances hold the same entries. The two nested tasks drive a
 * UiStateMenu's tool stack.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.CallProvider
import ly.img.android.pesdk.backend.model.state.EditorShowChangeSizeCall
import ly.img.android.pesdk.backend.model.state.EditorTransformStateSync
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSourceInfoCall
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener
import ly.img.android.pesdk.utils.ThreadUtils
import java.util.TreeMap

class StateCallRegistry : CallProvider {
  /**
   * The map itself is returned, not a copy, so changes made through one provider are seen by all.
   */
  override fun getSynchronyCalls(): MutableMap<String, CallProvider.StateCall> = Companion.synchronyCalls
  override fun getMainThreadCalls(): MutableMap<String, CallProvider.StateCall> = Companion.mainThreadCalls
  override fun getWorkerThreadCalls(): MutableMap<String, CallProvider.StateCall> = Companion.workerThreadCalls
  override fun getInitCall(): CallProvider.StateCall = Companion.initCall

  class ResetToolStackRunnable(private val menu: UiStateMenu) : ThreadUtils.ThreadTask() {
    override fun run() {
      menu.resetToolStack()
    }

  }

  class SelectedLayerToolRunnable(private val menu: UiStateMenu, private val stateEventListener: StateEventListener) : ThreadUtils.ThreadTask() {
    override fun run() {
      val settings = stateEventListener.getStateByClass<LayerListSettings>(LayerListSettings::class.java)
      val selectedLayer = settings.selectedLayer
      // A selected layer with no tool id leaves the stack as it is; only the case of no selection
      // resets it.
      if (selectedLayer != null) {
        selectedLayer.toolId?.let {
          menu.replaceActiveTool(it)
        }
      } else {
        menu.resetToolStack()
      }

    }
  }


  companion object {
    val synchronyCalls: TreeMap<String, CallProvider.StateCall> = TreeMap()
    /**
     * Keys are event names, and the TreeMap keeps them in sorted order.
     */
    val mainThreadCalls: TreeMap<String, CallProvider.StateCall> = TreeMap<String, CallProvider.StateCall>().apply {
      put("LayerListSettings.SELECTED_LAYER", EditorTransformStateSync(1))
      put("LoadSettings.SOURCE", EditorShowChangeSizeCall(1))
    }


    val workerThreadCalls: TreeMap<String, CallProvider.StateCall> = TreeMap()

    val initCall: CallProvider.StateCall = LoadSourceInfoCall(1)
  }
}
