/*
 * Supplies a CallProvider with a fixed init call plus maps from event names, written as
 * Class.EVENT strings, to StateCall handlers. The maps are split into synchrony, main thread and
 * worker thread groups. They are static and filled once in the static initializer, so every
 * instance hands out the same objects. Three events are handled synchronously, seven on the main
 * thread and none on the worker thread.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.layer.ImageRectCallback;
import ly.img.android.pesdk.backend.layer.TextDesignAction;
import ly.img.android.pesdk.backend.layer.FocusShowCallback;
import ly.img.android.pesdk.backend.layer.ViewStateBinder;
import ly.img.android.pesdk.backend.layer.FocusHistoryCallback;
import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.operator.rox.W;

public final class ModelCallRegistry implements CallProvider {
  public static final u sharedCall = new u();
  public static final TextDesignSyncCall initCall = new TextDesignSyncCall();
  public static final TreeMap<String, StateCall> mainThreadCalls;
  /**
   * TreeMap keeps each group's event names in sorted order.
   */
  public static final TreeMap<String, StateCall> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls;

  /**
   * workerCall is the shared instance that RegisterCallRunnable schedules.
   */
  public static final WorkerCall workerCall = new WorkerCall();


  static {
    synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", new TextDesignAction(1));
    synchronyCalls.put("TextDesignLayerSettings.COLOR", new ImageRectCallback(2));
    synchronyCalls.put("TextDesignLayerSettings.CONFIG", new FocusShowCallback(2));

    mainThreadCalls = new TreeMap<>();
    mainThreadCalls.put("EditorShowState.LAYER_DOUBLE_TAPPED", new ViewStateBinder(2));
    mainThreadCalls.put("HistoryState.HISTORY_CREATED", new FocusHistoryCallback(2));
    mainThreadCalls.put("HistoryState.REDO", new W(1));
    mainThreadCalls.put("HistoryState.UNDO", new TextDesignHistoryCall());
    mainThreadCalls.put("LayerListSettings.LAYER_LIST", new TextDesignUpdateCall());
    mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", new TextDesignHistoryRefreshCall());
    mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", new TextDesignDeferredAttachCall());

    workerThreadCalls = new TreeMap<>();
  }


  @NonNull
  @Override
  public StateCall getInitCall() {
    return initCall;
  }

  @NonNull
  @Override
  public Map<String, StateCall> getMainThreadCalls() {
    // Each getter returns the static map itself, so all callers see, and can change, the same map.
    return mainThreadCalls;
  }

  @NonNull
  @Override
  public Map<String, StateCall> getSynchronyCalls() {
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, StateCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
