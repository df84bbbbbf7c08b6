package ly.img.android.pesdk.ui.widgets;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.C;
import ly.img.android.pesdk.backend.model.state.D;
import ly.img.android.pesdk.backend.model.state.E;
import ly.img.android.pesdk.backend.model.state.F;

/**
 * Routes the UiStateMenu tool enter and leave events to main-thread calls. Only the main-thread
 * map is filled; the synchrony and worker maps stay empty, and initCall is returned for
 * initialisation.
 */
public final class MenuCallRegistry implements ly.img.android.pesdk.backend.model.d {
  public static final TreeMap<String, ly.img.android.pesdk.backend.model.d.a> synchronyCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.d.a>();

  public static final TreeMap<String, ly.img.android.pesdk.backend.model.d.a> mainThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.d.a>();
  public static final TreeMap<String, ly.img.android.pesdk.backend.model.d.a> workerThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.d.a>();

  static {
    // The key strings must match the posted event names exactly.
    mainThreadCalls.put("UiStateMenu.ENTER_TOOL", new C(2));
    mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", new D(2));
    mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", new E(2));
  }

  public static final F initCall = new F(1);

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
