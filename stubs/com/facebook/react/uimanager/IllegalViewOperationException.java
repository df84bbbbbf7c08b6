// Stand-in for React Native's IllegalViewOperationException: a view operation on a tag the hierarchy does not hold.
package com.facebook.react.uimanager;

/**
 * Extends RuntimeException directly, whereas React Native's extends
 * JSApplicationCausedNativeException.
 */
public class IllegalViewOperationException extends RuntimeException {
    public IllegalViewOperationException(String msg) {
        super(msg);
    }
}
