/*
 * Static event-to-callback tables for AcceptTextButton, split by the thread the callbacks run on.
 * Only the main-thread table has entries, for the same four events as AcceptButton's tables but
 * with different actions; the synchronous and worker tables stay empty. The getters return the
 * shared static maps themselves rather than copies, so any change reaches every instance.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.operator.graphics.LayerButtonObserver;
import ly.img.android.pesdk.backend.operator.graphics.RoxLoadAction;
import ly.img.android.pesdk.backend.operator.graphics.RoxLoadIdleAction;
import ly.img.android.pesdk.backend.operator.graphics.RoxPreviewDirtyAction;
import ly.img.android.pesdk.backend.operator.graphics.RoxScreenDirtyAction;

public final class AcceptTextButtonStateCalls implements CallProvider {

    /**
     * A single stateless updater serves every AcceptTextButtonUpdateRunnable.
     */
    public static final AcceptTextButtonUpdater updater = new AcceptTextButtonUpdater();

    public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap<String, CallProvider.StateCall>();
    public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls = new TreeMap<String, CallProvider.StateCall>();
    public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls = new TreeMap<String, CallProvider.StateCall>();

    static {
        mainThreadCalls.put("LoadState.SOURCE_INFO", new LayerButtonObserver(2));
        mainThreadCalls.put("UiStateMenu.ENTER_TOOL", new RoxLoadAction(2));
        mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", new RoxLoadIdleAction(2));
        mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", new RoxScreenDirtyAction(2));
    }

    @NonNull
    @Override
    public Map<String, CallProvider.StateCall> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, CallProvider.StateCall> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, CallProvider.StateCall> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    /**
     * getInitCall returns this as the init step; unlike AcceptButtonStateCalls, it uses
     * RoxPreviewDirtyAction.
     */
    public static final RoxPreviewDirtyAction initCall = new RoxPreviewDirtyAction(1);

    @NonNull
    @Override
    public CallProvider.StateCall getInitCall() {
        return initCall;
    }
}
