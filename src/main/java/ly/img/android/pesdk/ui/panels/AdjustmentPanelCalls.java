/*
 * Supplies the state-event wiring for the adjustment panel. It holds a fixed init call and three
 * maps from event name to the call that handles that event, split by the thread the call should
 * run on. All four are static, so every instance hands out the same objects. Only the main-thread
 * map is filled, with the revert, history-created, redo and undo events. The other two maps stay
 * empty.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.AdjustmentPanelStateListener;
import ly.img.android.pesdk.backend.model.state.ColorPipetteStateListener;
import ly.img.android.pesdk.backend.model.state.FrameAspectCall;
import ly.img.android.pesdk.backend.model.state.HistoryCreatedCall;
import ly.img.android.pesdk.backend.model.state.HistorySourceCall;

public final class AdjustmentPanelCalls
  implements CallProvider
{
  /**
   * Keys are "Class.EVENT" strings. A TreeMap keeps them in sorted string order, and a second put
   * for the same key replaces the earlier call.
   */
  public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls = new TreeMap();
  public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap();
  public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls = new TreeMap();
  public static final AdjustmentPanelStateListener initCall = new AdjustmentPanelStateListener(1);
  
  static
  {
    mainThreadCalls.put("ColorAdjustmentSettings.STATE_REVERTED", new FrameAspectCall(1));
    mainThreadCalls.put("HistoryState.HISTORY_CREATED", new HistoryCreatedCall(1));
    mainThreadCalls.put("HistoryState.REDO", new HistorySourceCall(1));
    mainThreadCalls.put("HistoryState.UNDO", new ColorPipetteStateListener(1));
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
    // Returns the shared empty map rather than null, so callers can iterate it without a null
    // check.
    return synchronyCalls;
  }
  
  @Override
  @NonNull
  public final Map<String, CallProvider.StateCall> getWorkerThreadCalls()
  {
    return workerThreadCalls;
  }
}
