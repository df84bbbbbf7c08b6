/*
 * Fixed routing table that maps event names, written "StateClass.EVENT", to StateCall objects,
 * split by where they run: one synchronous entry, eleven main-thread entries, an empty
 * worker-thread map and an init call. Each getter returns the shared static map itself, so all
 * instances see the same entries and any change made through one.
 */
package ly.img.android.pesdk.ui.activity;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.opengl.egl.ImageRectCall;
import ly.img.android.opengl.egl.LoadReadyCall;
import ly.img.android.opengl.egl.RenderingCallback;
import ly.img.android.pesdk.backend.layer.EditorStateCallback;
import ly.img.android.pesdk.backend.layer.PaintAcceptAction;
import ly.img.android.pesdk.backend.layer.PaintCancelAction;
import ly.img.android.pesdk.backend.layer.PaintCloseAction;
import ly.img.android.pesdk.backend.layer.PaintLayerAction;
import ly.img.android.pesdk.backend.layer.StickerForceToolAction;
import ly.img.android.pesdk.backend.layer.StickerLayerAction;
import ly.img.android.pesdk.backend.layer.TextLayerAction;
import ly.img.android.pesdk.backend.layer.TextLayerStateCallback;
import ly.img.android.pesdk.backend.layer.TransformLayerAction;
import ly.img.android.pesdk.backend.model.CallProvider;

public final class ActivityCallRegistry implements CallProvider {
  @NonNull
  public static final TreeMap<String, StateCall> synchronyCalls = new TreeMap<>();

  static {
    synchronyCalls.put("UiStateMenu.SAVE_CLICKED", new PaintLayerAction(1));
  }

  @NonNull
  public static final TreeMap<String, StateCall> mainThreadCalls = new TreeMap<>();

  static {
    // A TreeMap keeps its keys sorted by name, so iteration follows the strings and not the order
    // of these puts. A repeated key would replace the earlier entry.
    mainThreadCalls.put("EditorSaveState.EXPORT_START_IN_BACKGROUND", new RenderingCallback(2));
    mainThreadCalls.put("EditorShowState.IMAGE_RECT", new ImageRectCall(2));
    mainThreadCalls.put("LoadState.IS_READY", new LoadReadyCall(2));
    mainThreadCalls.put("LoadState.SOURCE_IS_BROKEN", new TextLayerAction(1));
    mainThreadCalls.put("LoadState.SOURCE_IS_UNSUPPORTED", new TextLayerStateCallback(1));

    mainThreadCalls.put("UIConfigScreenOrientation.ORIENTATION_MODE_CHANGE", new TransformLayerAction(1));
    mainThreadCalls.put("UiStateMenu.ACCEPT_CLICKED", new PaintAcceptAction(1));
    mainThreadCalls.put("UiStateMenu.CANCEL_CLICKED", new PaintCancelAction(1));
    mainThreadCalls.put("UiStateMenu.CLOSE_CLICKED", new PaintCloseAction(1));
    mainThreadCalls.put("UiStateMenu.ENTER_GROUND", new StickerLayerAction(1));
    mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", new StickerForceToolAction(1));
  }

  @NonNull
  public static final TreeMap<String, StateCall> workerThreadCalls = new TreeMap<>();

  @NonNull
  public static final EditorStateCallback initCall = new EditorStateCallback(1);

  /**
   * Holds no state; instances only expose the static tables through the CallProvider getters.
   */
  public ActivityCallRegistry() {
  }

  @NonNull
  @Override
  public final StateCall getInitCall() {
    return initCall;
  }

  @NonNull
  @Override
  public final Map<String, StateCall> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @NonNull
  @Override
  public final Map<String, StateCall> getSynchronyCalls() {
    return synchronyCalls;
  }

  @NonNull
  @Override
  public final Map<String, StateCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
