/*
 * Routes five ProgressState events, the start and finish of loading and export plus export
 * progress, to ToolPanelUpdateCall instances run on the main thread, with a ProgressCall as
 * initCall. A lookup of any other name, such as a loading progress event, gets null from this map.
 * The synchronyCalls and workerThreadCalls maps are empty, and each getter returns its static map
 * itself.
 */
package ly.img.android.pesdk.ui.widgets;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.ui.panels.ProgressCall;
import ly.img.android.pesdk.ui.panels.ToolPanelUpdateCall;

public final class ProgressViewCallRegistry implements CallProvider {
  public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap<String, CallProvider.StateCall>();

  public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls = new TreeMap<String, CallProvider.StateCall>();

  static {
    // Each event gets its own instance; the TreeMap orders the keys by name, not by the order of
    // these puts.
    mainThreadCalls.put("ProgressState.EXPORT_FINISH", new ToolPanelUpdateCall(1));
    mainThreadCalls.put("ProgressState.EXPORT_PROGRESS", new ToolPanelUpdateCall(1));
    mainThreadCalls.put("ProgressState.EXPORT_START", new ToolPanelUpdateCall(1));
    mainThreadCalls.put("ProgressState.LOADING_FINISH", new ToolPanelUpdateCall(1));
    mainThreadCalls.put("ProgressState.LOADING_START", new ToolPanelUpdateCall(1));
  }

  public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls = new TreeMap<String, CallProvider.StateCall>();

  public static final ProgressCall initCall = new ProgressCall(1);

  @NonNull
  @Override
  public Map<String, CallProvider.StateCall> getSynchronyCalls() {
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, CallProvider.StateCall> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @NonNull
  @Override
  public Map<String, CallProvider.StateCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  @NonNull
  @Override
  public CallProvider.StateCall getInitCall() {
    return initCall;
  }
}
