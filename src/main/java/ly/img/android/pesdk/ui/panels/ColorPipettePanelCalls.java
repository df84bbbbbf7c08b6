/*
 * Supplies the color pipette panel's event wiring. There is a static init call and three static
 * event-to-call maps, and only the main-thread map has an entry: the pipette color event. The
 * synchronous and worker maps are empty but not null. Every instance returns these same shared
 * objects.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.ColorPipetteState2;
import ly.img.android.pesdk.backend.model.state.MenuLeaveToolCall;

public final class ColorPipettePanelCalls
  implements CallProvider
{
  public static final MenuLeaveToolCall initCall = new MenuLeaveToolCall(1);
  public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls = new TreeMap();
  public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap();
  public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls = new TreeMap();
  
  static
  {
    // The only registered event. A pipette color change is handled on the main thread.
    mainThreadCalls.put("ColorPipetteState.COLOR", new ColorPipetteState2(1));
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
