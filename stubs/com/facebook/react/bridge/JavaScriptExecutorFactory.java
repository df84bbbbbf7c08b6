// Stand-in for React Native's JavaScriptExecutorFactory: names the JS engine a host asks for.
package com.facebook.react.bridge;

/**
 * There is no create() method here, unlike React Native's interface, so no executor can be made
 * from this one.
 */
public interface JavaScriptExecutorFactory {
    void startSamplingProfiler();

    void stopSamplingProfiler(String filename);
}
