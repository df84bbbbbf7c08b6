package ly.img.android.pesdk.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

/**
 * Dispatches a event after a given amount of milliseconds.
 * If new event trigger calls has been called in the meanwhile, the dispatches is rescheduled for
 * another interval.
 *
 * @param <T> The enum this dispatcher trigger.
 */
public final class DelayedEventDispatcher<T extends Enum<?>> {

    public final T event;
    public final Listeners listeners;
    public final Handler handler;
    public volatile long dueTime;
    public volatile Worker worker;

    /**
     * Instances a new dispatcher for the give enum value.
     *
     * @param type The type this dispatcher trigger.
     */
    public DelayedEventDispatcher(T type) {
        event = type;
        listeners = new Listeners();
        // Bound to the main looper so every flush, and every onEvent call, runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Schedules a event to be send after the given amount of milliseconds.
     * A worker is started if none is running yet.
     *
     * @param millis the delay to wait.
     */
    public final void schedule(int millis) {
        // Each call overwrites the due time, so a running worker keeps waiting until the latest
        // deadline.
        dueTime = System.currentTimeMillis() + millis;
        startWorker();
    }

    /**
     * Start a local worker thread if none exists.
     */
    public final synchronized void startWorker() {
        if (worker == null) {
            worker = new Worker();
            worker.start();
        }
    }

    /**
     * Dispatches the event to all listeners.
     * This must be called on the UI thread.
     */
    private void flush() {
        for (DelayedEventDispatcher.Callback2<T> callback : listeners) {
            callback.onEvent(event);
        }
    }

    /**
     * A strong list holding the registered listeners.
     */
    public final class Listeners extends LockedList<Callback2<T>> {
    }

    /**
     * Listener interface which gets called if the trigger is triggered.
     *
     * @param <T> the enum which is dispatched.
     */
    public interface Callback2<T extends Enum<?>> {
        /**
         * The method is called if the trigger has fired.
         *
         * @param event The event which has fired.
         */
        @UiThread
        void onEvent(T event);
    }

    /**
     * Worker thread which waits until the event should be fired.
     * After the wait is complete the UI thread will be used to dispatch the event to the listeners.
     */
    public final class Worker extends Thread implements Runnable {
        @Override
        public final void run() {
            super.run();

            long diff;
            // Rereads the volatile due time after every sleep, so a deadline pushed back during
            // the wait is honoured.
            while ((diff = dueTime - System.currentTimeMillis()) >= 1) {
                try {
                    // An interrupt only ends the current sleep early; the loop then checks the
                    // remaining time again.
                    Thread.sleep(diff);
                } catch (InterruptedException ignored) {
                }
            }
            synchronized (DelayedEventDispatcher.this) {
                // This worker is done: a later schedule starts a new one.
                worker = null;
                // Posting to the handler moves the listener calls onto the UI thread instead of
                // this worker thread.
                handler.post(() -> flush());
            }

        }
    }
}
