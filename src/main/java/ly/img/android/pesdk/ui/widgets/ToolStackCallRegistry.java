/*
 * Call table for tool stack changes: the only entry maps UiStateMenu.TOOL_STACK_CHANGED to a
 * ToolStackChangedCall run on the main thread, the synchronyCalls and workerThreadCalls maps stay
 * empty, and initCall is a PanelUpdateCall. Each getter returns its static map itself, so all
 * instances share one set of tables.
 */
package ly.img.android.pesdk.ui.widgets;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

public final class ToolStackCallRegistry implements ly.img.android.pesdk.backend.model.CallProvider {
  public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> synchronyCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();

  public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> mainThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();

  static {
    // Static initializers run in textual order, so this block needs mainThreadCalls declared above
    // it; a later put with the same key would replace this call.
    mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", new ly.img.android.pesdk.ui.panels.ToolStackChangedCall(1));
  }

  public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> workerThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();

  public static final ly.img.android.pesdk.backend.operator.preview.PanelUpdateCall initCall = new ly.img.android.pesdk.backend.operator.preview.PanelUpdateCall(2);

  @NonNull
  @Override
  public Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getSynchronyCalls() {
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @NonNull
  @Override
  public Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  @NonNull
  @Override
  public ly.img.android.pesdk.backend.model.CallProvider.StateCall getInitCall() {
    return initCall;
  }

}
