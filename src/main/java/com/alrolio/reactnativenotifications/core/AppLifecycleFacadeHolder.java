/*
 * Creates the single ReactAppLifecycleFacade when the class loads; every caller of get receives
 * that same instance.
 */
package com.alrolio.reactnativenotifications.core;

/**
 * The one lifecycle facade of the process, shared by the package, the module and every
 * notification.
 */
public class AppLifecycleFacadeHolder {

    private static final AppLifecycleFacade sInstance = new ReactAppLifecycleFacade();

    public static AppLifecycleFacade get() {
        return sInstance;
    }
}
