/*
 * Holds static lookup tables that map state event names to call objects, split into the
 * synchronyCalls, mainThreadCalls and workerThreadCalls maps, plus one initCall, and hands them
 * out through the CallProvider getters. Only mainThreadCalls has entries: entering a tool or
 * leaving it maps to a TitleBarRefreshCall, and leaving with revert maps to a TitleBarResetCall.
 * The maps are static, so every instance shares them.
 */
package ly.img.android.pesdk.ui.widgets;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;


public final class MenuCallRegistry implements ly.img.android.pesdk.backend.model.CallProvider {
  public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> synchronyCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();

  public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> mainThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();
  public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> workerThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();

  static {
    // Keys are event name strings kept sorted by the TreeMap, and a second put with the same key
    // would replace the earlier call.
    mainThreadCalls.put("UiStateMenu.ENTER_TOOL", new TitleBarRefreshCall(2));
    mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", new TitleBarResetCall(2));
    mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", new TitleBarRefreshCall(2));
  }

  public static final TitleBarInitCall initCall = new TitleBarInitCall(1);

  @NonNull
  @Override
  public Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getSynchronyCalls() {
    // Returns the shared static map itself, so a change made through it is seen by every instance.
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
