/*
 * Supplies the transform-related wiring for the frame tool. It holds a static init call and three
 * static event-to-call maps. Only the main-thread map has an entry, for the aspect change event.
 * The synchronous and worker maps are empty, and every instance returns these shared objects.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.operator.preview.FilterOrAspectCall;
import ly.img.android.pesdk.backend.operator.preview.FrameToolFilterCall;

public final class TransformPanelCalls
  implements CallProvider
{
  public static final FilterOrAspectCall initCall = new FilterOrAspectCall(1);
  public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls = new TreeMap();
  public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap();
  public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls = new TreeMap();
  
  static
  {
    // The only registered event. An aspect change is handled on the main thread.
    mainThreadCalls.put("TransformSettings.ASPECT", new FrameToolFilterCall(1));
  }
  
  @Override
  @NonNull
  public final CallProvider.StateCall getInitCall()
  {
    return initCall;
  }
  
  @Override
  @NonNull
  public final Map<String, CallProvider.StateCall> getMainThreadCalls()
  {
    return mainThreadCalls;
  }
  
  @Override
  @NonNull
  public final Map<String, CallProvider.StateCall> getSynchronyCalls()
  {
    return synchronyCalls;
  }
  
  @Override
  @NonNull
  public final Map<String, CallProvider.StateCall> getWorkerThreadCalls()
  {
    return workerThreadCalls;
  }
}
