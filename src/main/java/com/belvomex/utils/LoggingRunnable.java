/*
 * Runs a HttpRpcClient.PollRunnable and prints the stack trace of any Exception it throws, then
 * rethrows it so the caller or executor still sees the failure.
 */
package com.belvomex.utils;

import com.belvomex.capture.rpc.http.HttpRpcClient;

public final class LoggingRunnable implements Runnable {
    public final HttpRpcClient.PollRunnable task;

    public LoggingRunnable(HttpRpcClient.PollRunnable exceptionWrapper) {
        task = exceptionWrapper;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
