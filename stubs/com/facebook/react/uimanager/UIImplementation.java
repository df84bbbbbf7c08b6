// Stand-in for React Native's UIImplementation: owns the operation queue of the UI manager.
package com.facebook.react.uimanager;

public class UIImplementation {
    protected final UIViewOperationQueue mOperationsQueue;

    public UIImplementation(UIViewOperationQueue operationsQueue) {
        mOperationsQueue = operationsQueue;
    }
}
