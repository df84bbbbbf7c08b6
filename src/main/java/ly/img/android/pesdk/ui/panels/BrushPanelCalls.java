/*
 * Supplies the brush panel's event wiring: an init call plus three static maps from event name to
 * handler, grouped by thread. Brush-color, history created/redo/undo, layer-list and
 * selected-layer events map to main-thread calls. The layer-touch-end event is the only
 * synchronous entry, and the worker map stays empty. Every instance returns these same shared
 * objects, so a change made through one getter is seen by all callers.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.BrushInitState;
import ly.img.android.pesdk.backend.model.state.BrushStateListener;
import ly.img.android.pesdk.backend.model.state.OverlayStateListener;
import ly.img.android.pesdk.backend.model.state.ProgressInitCall;
import ly.img.android.pesdk.backend.model.state.TransformSourceInfoListener;
import ly.img.android.pesdk.backend.model.state.TransformStateListener;
import ly.img.android.pesdk.backend.model.state.VideoCompositionCallListener;
import ly.img.android.pesdk.backend.model.state.VideoCompositionStateListener;

public final class BrushPanelCalls
  implements CallProvider
{
  public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls = new TreeMap();
  public static final BrushSaveStateListener saveStateListener = new BrushSaveStateListener();
  public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap();
  public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls = new TreeMap();
  public static final BrushInitState initCall = new BrushInitState(1);
  
  static
  {
    // Layer-touch-end goes into synchronyCalls, not mainThreadCalls. Callers find its handler only
    // through getSynchronyCalls.
    synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", new OverlayStateListener(1));
    // Each event name has a single entry, because a TreeMap would overwrite a duplicate key with
    // the later call.
    mainThreadCalls.put("BrushSettings.COLOR", new BrushStateListener(1));
    mainThreadCalls.put("HistoryState.HISTORY_CREATED", new TransformStateListener(1));
    mainThreadCalls.put("HistoryState.REDO", new TransformSourceInfoListener(1));
    mainThreadCalls.put("HistoryState.UNDO", new VideoCompositionStateListener(1));
    mainThreadCalls.put("LayerListSettings.LAYER_LIST", new VideoCompositionCallListener(1));
    mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", new ProgressInitCall(1));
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
    // Returns the shared map holding the one synchronous entry, not a copy.
    return synchronyCalls;
  }
  
  @Override
  @NonNull
  public final Map<String, CallProvider.StateCall> getWorkerThreadCalls()
  {
    return workerThreadCalls;
  }
}
