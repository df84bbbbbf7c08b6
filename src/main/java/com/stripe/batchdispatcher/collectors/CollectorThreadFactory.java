/*
 * ThreadFactory that hands each thread creation to QueueFileCollector.Companion.createThread, so
 * an executor builds its threads through that shared logic.
 */
package com.stripe.batchdispatcher.collectors;

import java.util.concurrent.ThreadFactory;

public final class CollectorThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable it) {
        return QueueFileCollector.Companion.createThread(it);
    }
}
