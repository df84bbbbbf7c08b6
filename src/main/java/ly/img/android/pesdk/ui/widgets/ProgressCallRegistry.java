/*
 * Maps the start and finish events of loading and export in ProgressState to call objects run on
 * the main thread. Both export events map to a RootViewExportCall and both loading events to a
 * RootViewLoadingCall, each entry its own instance. The synchronyCalls and workerThreadCalls maps
 * stay empty, initCall is a RootViewProgressInitCall, and each getter returns its shared static
 * map rather than a copy.
 */
package ly.img.android.pesdk.ui.widgets;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;


public final class ProgressCallRegistry implements ly.img.android.pesdk.backend.model.CallProvider {
  public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> synchronyCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();

  public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> mainThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();

  static {
    // Static initializers run in textual order, so this block must stay below the mainThreadCalls
    // declaration; placed above it, the map would still be null here.
    mainThreadCalls.put("ProgressState.EXPORT_FINISH", new RootViewExportCall(2));
    mainThreadCalls.put("ProgressState.EXPORT_START", new RootViewExportCall(2));
    mainThreadCalls.put("ProgressState.LOADING_FINISH", new RootViewLoadingCall(2));
    mainThreadCalls.put("ProgressState.LOADING_START", new RootViewLoadingCall(2));
  }

  public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> workerThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall>();

  public static final RootViewProgressInitCall initCall = new RootViewProgressInitCall(2);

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
