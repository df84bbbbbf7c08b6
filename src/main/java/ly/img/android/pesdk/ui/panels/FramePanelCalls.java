/*
 * Supplies the frame panel's event wiring: a static init call, a visibility listener, and three
 * static event-to-call maps. Only the main-thread map is filled. Frame-config and history events
 * use dedicated state calls. The layer-list, selected-layer and tool-stack events reuse the shared
 * mode-switched call classes with mode 0. Every instance returns the same shared objects.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.FrameConfigState;
import ly.img.android.pesdk.backend.model.state.FrameHistoryCreatedState;
import ly.img.android.pesdk.backend.model.state.FrameHistoryRedoState;
import ly.img.android.pesdk.backend.model.state.FrameHistoryUndoState;
import ly.img.android.pesdk.backend.operator.preview.PanelUpdateCall;

public final class FramePanelCalls
  implements CallProvider
{
  /**
   * The same visibility callback type that FrameRegisterTask and ToolStackChangedCall schedule
   * through FrameOptionToolPanel.visibilityListener.
   */
  public static final FrameOptionVisibilityListener frameVisibilityListener = new FrameOptionVisibilityListener();
  public static final PanelUpdateCall initCall = new PanelUpdateCall(1);
  public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls = new TreeMap();
  public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap();
  public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls = new TreeMap();
  
  static
  {
    mainThreadCalls.put("FrameSettings.FRAME_CONFIG", new FrameConfigState(1));
    mainThreadCalls.put("HistoryState.HISTORY_CREATED", new FrameHistoryCreatedState(1));
    mainThreadCalls.put("HistoryState.REDO", new FrameHistoryRedoState(1));
    mainThreadCalls.put("HistoryState.UNDO", new FrameHistoryUndoState(1));
    // Mode 0 selects the branch of each call that casts the target to FrameOptionToolPanel. Both
    // layer events end in updateOptions, and the tool-stack change reschedules the visibility
    // listener.
    mainThreadCalls.put("LayerListSettings.LAYER_LIST", new ToolPanelUpdateCall(0));
    mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", new ProgressCall(0));
    mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", new ToolStackChangedCall(0));
  }
  
  @Override
  @NonNull
  public final CallProvider.StateCall getInitCall()
  {
    return initCall;
  }
  
  @Override
  @NonNull
  public final Map<String, CallProvider.StateCall> getMainThreadCalls()
  {
    return mainThreadCalls;
  }
  
  @Override
  @NonNull
  public final Map<String, CallProvider.StateCall> getSynchronyCalls()
  {
    return synchronyCalls;
  }
  
  @Override
  @NonNull
  public final Map<String, CallProvider.StateCall> getWorkerThreadCalls()
  {
    return workerThreadCalls;
  }
}
