package ly.img.android.pesdk.utils;

import ly.img.android.pesdk.backend.model.StateChecker;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;

/**
 * Main-thread flush of a {@link DelayedNotifier}: calls back every callback scheduled on it.
 */
public final class FlushRunnable implements Runnable {
  private final DelayedNotifier<?> notifier;

  public FlushRunnable(DelayedNotifier<?> notifier) {
    this.notifier = notifier;
  }

  @Override
  public void run() {
    java.util.ArrayList<Object> due;
    synchronized (notifier) {
      due = new java.util.ArrayList<>(notifier.callbacks.keySet());
      notifier.callbacks.clear();
      notifier.worker = null;
    }
    StateEventListener listener = notifier.stateManager;
    Object target = listener != null ? listener.getInstance() : null;
    if (target == null) {
      return;
    }
    for (Object callback : due) {
      ((StateChecker.StateCallback) callback).onResult(listener, target);
    }
  }
}
