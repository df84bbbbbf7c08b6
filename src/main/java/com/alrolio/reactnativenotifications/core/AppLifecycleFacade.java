/*
 * Declares what the notification code asks before it sends an event: whether a React context runs,
 * whether the app is visible or destroyed, and which listeners hear of visibility changes.
 */
package com.alrolio.reactnativenotifications.core;

import com.facebook.react.bridge.ReactContext;

/**
 * What the notifications core needs to know about the app: whether React is up, and whether the
 * app is in the foreground.
 */
public interface AppLifecycleFacade {

    interface AppVisibilityListener {
        void onAppVisible();

        void onAppNotVisible();
    }

    boolean isReactInitialized();

    ReactContext getRunningReactContext();

    boolean isAppVisible();

    boolean isAppDestroyed();

    void addVisibilityListener(AppVisibilityListener listener);

    void removeVisibilityListener(AppVisibilityListener listener);
}
