package ly.img.android.pesdk.ui.widgets;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.G;
import ly.img.android.pesdk.backend.model.state.H;
import ly.img.android.pesdk.backend.model.state.I;
import ly.img.android.pesdk.backend.model.state.J;

/**
 * Maps export and loading progress events to main-thread calls for the progress view.
 * EXPORT_PROGRESS is registered only here, not in ProgressCallRegistry.
 */
public final class ProgressViewCallRegistry implements ly.img.android.pesdk.backend.model.d {
  public static final TreeMap<String, ly.img.android.pesdk.backend.model.d.a> synchronyCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.d.a>();

  public static final TreeMap<String, ly.img.android.pesdk.backend.model.d.a> mainThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.d.a>();

  static {
    mainThreadCalls.put("ProgressState.EXPORT_FINISH", new G(2));
    mainThreadCalls.put("ProgressState.EXPORT_PROGRESS", new H(2));
    mainThreadCalls.put("ProgressState.EXPORT_START", new I(2));
    mainThreadCalls.put("ProgressState.LOADING_FINISH", new J(2));
    // The keys must match the posted event names exactly.
    mainThreadCalls.put("ProgressState.LOADING_START", new ly.img.android.pesdk.ui.panels.f(1));
  }

  public static final TreeMap<String, ly.img.android.pesdk.backend.model.d.a> workerThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.d.a>();

  public static final ly.img.android.pesdk.ui.panels.g initCall = new ly.img.android.pesdk.ui.panels.g(1);

  @NonNull
  @Override
  public Map<String, ly.img.android.pesdk.backend.model.d.a> getSynchronyCalls() {
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, ly.img.android.pesdk.backend.model.d.a> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @NonNull
  @Override
  public Map<String, ly.img.android.pesdk.backend.model.d.a> getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  @NonNull
  @Override
  public ly.img.android.pesdk.backend.model.d.a getInitCall() {
    return initCall;
  }
}
