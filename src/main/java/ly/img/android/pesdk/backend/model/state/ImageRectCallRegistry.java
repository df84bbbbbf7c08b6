/*
 * Supplies the event-to-call tables for LayerListSettings through the CallProvider getters. Only
 * the main-thread table has an entry; it maps EditorShowState.IMAGE_RECT to a call that recomputes
 * the layer rects on the calling thread. The synchronous and worker tables stay empty. The init
 * call, AdjustmentPanelStateListener(0), does the same recomputation, but posts
 * LayerListImageRectTask to the main thread and only when the image-rect event is enabled.
 */
package ly.img.android.pesdk.backend.model.state;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The CallProvider for {@link LayerListSettings}.
 */
public final class ImageRectCallRegistry implements CallProvider {
  /**
   * The tables are static and the getters return them directly, so every instance of this provider
   * hands out the same maps, with event names kept in sorted key order.
   */
  public static final TreeMap<String, StateCall> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, StateCall> mainThreadCalls = new TreeMap<>();
  public static final TreeMap<String, StateCall> workerThreadCalls = new TreeMap<>();
  public static final AdjustmentPanelStateListener initCall = new AdjustmentPanelStateListener(0);

  static {
    mainThreadCalls.put("EditorShowState.IMAGE_RECT", new ColorPipetteStateListener(0));
  }

  // Updates the layer rects from the current EditorShowState.
  public static final class LayerListImageRectTask extends ThreadUtils.ThreadTask {
    private final LayerListSettings layerListSettings;
    private final StateEventListener manager;

    public LayerListImageRectTask(LayerListSettings layerListSettings, StateEventListener manager) {
      this.layerListSettings = layerListSettings;
      this.manager = manager;
    }

    @Override
    public void run() {
      layerListSettings.updateLayerRects(manager.getStateByClass(EditorShowState.class));
    }
  }

  @Override
  @NonNull
  public Map<String, StateCall> getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  @NonNull
  public Map<String, StateCall> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  @NonNull
  public Map<String, StateCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  @NonNull
  @Override
  public StateCall getInitCall() {
    return initCall;
  }
}
