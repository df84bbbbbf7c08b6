package ly.img.android.pesdk.ui.widgets;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * Registers one main-thread call for tool stack changes. The synchrony and worker maps stay empty.
 */
public final class ToolStackCallRegistry implements ly.img.android.pesdk.backend.model.d {
  public static final TreeMap<String, ly.img.android.pesdk.backend.model.d.a> synchronyCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.d.a>();

  public static final TreeMap<String, ly.img.android.pesdk.backend.model.d.a> mainThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.d.a>();

  static {
    // The key must match the posted UiStateMenu event name exactly.
    mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", new ly.img.android.pesdk.ui.panels.h(1));
  }

  public static final TreeMap<String, ly.img.android.pesdk.backend.model.d.a> workerThreadCalls = new TreeMap<String, ly.img.android.pesdk.backend.model.d.a>();

  public static final ly.img.android.pesdk.backend.operator.preview.a initCall = new ly.img.android.pesdk.backend.operator.preview.a(2);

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
