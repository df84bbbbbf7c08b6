/*
 * Static tables of state callbacks for AcceptButton, keyed by event name and split by the thread
 * they run on. Only the main-thread table is filled, with four UiStateMenu and LoadState events;
 * the synchronous and worker tables stay empty. Every getter returns the same static map, so all
 * instances share one set of entries and can alter it.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.operator.graphics.ButtonInitCall;
import ly.img.android.pesdk.backend.operator.graphics.CropButtonObserver;
import ly.img.android.pesdk.backend.operator.graphics.MenuToolPanelObserver;
import ly.img.android.pesdk.backend.operator.graphics.PanelRefreshAction;
import ly.img.android.pesdk.backend.operator.graphics.PanelShowAction;

public final class AcceptButtonStateCalls implements CallProvider {

    /**
     * One stateless updater is shared by every AcceptButtonUpdateRunnable.
     */
    public static final AcceptButtonUpdater updater = new AcceptButtonUpdater();

    /**
     * TreeMap keeps the event names in sorted order.
     */
    public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap<String, CallProvider.StateCall>();
    public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls = new TreeMap<String, CallProvider.StateCall>();
    public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls = new TreeMap<String, CallProvider.StateCall>();

    static {
        mainThreadCalls.put("LoadState.SOURCE_INFO", new CropButtonObserver(2));
        mainThreadCalls.put("UiStateMenu.ENTER_TOOL", new MenuToolPanelObserver(2));
        mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", new PanelRefreshAction(2));
        mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", new PanelShowAction(2));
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
     * getInitCall returns this as the button's init step.
     */
    public static final ButtonInitCall initCall = new ButtonInitCall(2);

    @NonNull
    @Override
    public CallProvider.StateCall getInitCall() {
        return initCall;
    }
}
