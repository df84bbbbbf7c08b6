/*
 * Supplies the event-to-call tables for LoadSettings through the CallProvider getters. The
 * main-thread table maps LoadSettings.SOURCE to a HistoryCreatedCall, the other two tables are
 * empty, and HistorySourceCall(0) serves as the init call. HistoryStateResetTask empties the first
 * history level and the saved states, then dispatches HistoryState.HISTORY_CREATED.
 */
package ly.img.android.pesdk.backend.model.state;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class LoadSettingsCallRegistry implements CallProvider {
  public static final TreeMap<String, StateCall> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, StateCall> mainThreadCalls = new TreeMap<>();
  public static final TreeMap<String, StateCall> workerThreadCalls = new TreeMap<>();
  public static final HistorySourceCall initCall = new HistorySourceCall(0);

  static {
    mainThreadCalls.put("LoadSettings.SOURCE", new HistoryCreatedCall(0));
  }

  // Resets the first history level and announces a freshly created history.
  public static final class HistoryStateResetTask extends ThreadUtils.ThreadTask {
    private final HistoryState historyState;

    public HistoryStateResetTask(HistoryState historyState) {
      this.historyState = historyState;
    }

    @Override
    public void run() {
      HistoryState state = historyState;

      // Clears level 0 in place, so get(0) expects that level to exist already.
      state.historyLevels.get(0).clear();

      // Position 0 matches the now-empty level, and every saved state entry is dropped before the
      // creation event goes out.
      state.historyPositions.put(0, 0);
      state.savedStates.entries.clear();

      // Notify
      state.dispatchEvent("HistoryState.HISTORY_CREATED", false);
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
  public CallProvider.StateCall getInitCall() {
    return initCall;
  }
}
