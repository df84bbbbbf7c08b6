/*
 * Supplies fixed call tables that are built once in the static initializer and shared by all
 * instances. The getters hand out those TreeMaps themselves, so a change made through one getter
 * is seen everywhere. Only the synchronous table has entries, keying the filter and intensity
 * event names to type-0 calls that mark a GlFilterOperation dirty, and the init call is a type-0
 * FilterOrAspectCall.
 */
package ly.img.android.pesdk.backend.operator.preview;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;

public final class OperationCallRegistry implements CallProvider {

    public static final TreeMap<String, StateCall> synchronyCalls;
    public static final TreeMap<String, StateCall> mainThreadCalls;
    public static final TreeMap<String, StateCall> workerThreadCalls;
    public static final FilterOrAspectCall initCall;

    public OperationCallRegistry() {
    }

    static {
        synchronyCalls = new TreeMap<>();
        synchronyCalls.put("FilterSettings.FILTER", new PanelUpdateCall(0));
        synchronyCalls.put("FilterSettings.INTENSITY", new FrameToolFilterCall(0));
        mainThreadCalls = new TreeMap<>();
        workerThreadCalls = new TreeMap<>();
        initCall = new FilterOrAspectCall(0);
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
