package ly.img.android.pesdk.ui.widgets;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.A;
import ly.img.android.pesdk.backend.model.state.w;
import ly.img.android.pesdk.backend.model.state.y;
import ly.img.android.pesdk.backend.model.state.z;

/**
 * Maps ProgressState event names to the calls run on the main thread. The TreeMap keeps the keys
 * sorted; the synchrony and worker maps stay empty.
 */
public final class ProgressCallRegistry implements ly.img.android.pesdk.backend.model.d {
  public static final TreeMap<String, ly.img.android.pesdk.backend.model.d.a> synchronyCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.d.a>();

  public static final TreeMap<String, ly.img.android.pesdk.backend.model.d.a> mainThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.d.a>();

  static {
    // The keys must match the event names that are posted exactly, or the call is never
    // dispatched.
    mainThreadCalls.put("ProgressState.EXPORT_FINISH", new ly.img.android.pesdk.backend.model.state.v(2));
    mainThreadCalls.put("ProgressState.EXPORT_START", new w(2));
    mainThreadCalls.put("ProgressState.LOADING_FINISH", new y(2));
    mainThreadCalls.put("ProgressState.LOADING_START", new z(2));
  }

  public static final TreeMap<String, ly.img.android.pesdk.backend.model.d.a> workerThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.d.a>();

  public static final A initCall = new A(2);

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
