// Stand-in for Hermes's HermesExecutorFactory: the Hermes engine (JNI) cannot run here; the factory only names it.
package com.facebook.hermes.reactexecutor;

import com.facebook.react.bridge.JavaScriptExecutorFactory;

public class HermesExecutorFactory implements JavaScriptExecutorFactory {
    /**
     * Empty here; Hermes's factory starts its sampling profiler.
     */
    @Override
    public void startSamplingProfiler() {
    }

    @Override
    public void stopSamplingProfiler(String filename) {
    }

    @Override
    public String toString() {
        return "JSIExecutor+HermesRuntime";
    }
}
