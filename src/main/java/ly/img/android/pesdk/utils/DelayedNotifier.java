package ly.img.android.pesdk.utils;

import android.os.Handler;
import android.os.Looper;

import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;

/**
 * Waits until {@link #dueTime} has passed on a worker thread and then posts a flush
 * to the main thread. The due time may be extended while the worker is waiting.
 */
public final class DelayedNotifier<T> {
    public final WeakCallbackSet callbacks = new WeakCallbackSet();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read by the worker on each loop pass; volatile so a new deadline from another thread is
     * visible.
     */
    public volatile long dueTime;
    public volatile Worker worker;
    public StateEventListener stateManager;

    public final class Worker extends Thread implements Runnable {
        @Override
        public final void run() {
            super.run();

            long diff;
            // Loops until the deadline has passed, so a due time extended during a sleep leads to
            // a further sleep.
            while ((diff = dueTime - System.currentTimeMillis()) >= 1) {
                try {
                    Thread.sleep(diff);
                } catch (InterruptedException ignored) {
                }
            }
            synchronized (DelayedNotifier.this) {
                // The flush runs on the main thread through the handler, not on this worker.
                handler.post(new FlushRunnable(DelayedNotifier.this));
            }

        }
    }

}
