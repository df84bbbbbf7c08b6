/*
 * Supplies a CallProvider whose tables map event names to state calls, grouped by how they are
 * run: synchronously, on the main thread or on a worker thread. The three tables and the init call
 * are static, so every instance hands out the same shared maps. Only the synchronous table gets an
 * entry here, while the main-thread and worker-thread tables stay empty.
 */
package ly.img.android.pesdk.backend.model.state;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

public final class AspectCallRegistry implements ly.img.android.pesdk.backend.model.CallProvider {
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> workerThreadCalls = new TreeMap<>();
    /**
     * Returned by getInitCall(); with mode 0 it makes a FrameSettings owner update its frame
     * config from the aspect state.
     */
    public static final FrameAspectCall initCall = new FrameAspectCall(0);

    static {
        synchronyCalls.put("TransformSettings.ASPECT", new UiToolStateSync(0));
        
        
        
    }

    @Override
    @NonNull
    public ly.img.android.pesdk.backend.model.CallProvider.StateCall getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, ly.img.android.pesdk.backend.model.CallProvider.StateCall> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
