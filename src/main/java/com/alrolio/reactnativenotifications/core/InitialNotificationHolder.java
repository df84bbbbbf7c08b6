/*
 * Keeps one notification's props in a lazily created, process-wide singleton. Every access is
 * synchronized, so all threads see the latest value; a later set replaces an earlier one and clear
 * empties it.
 */
package com.alrolio.reactnativenotifications.core;

import com.alrolio.reactnativenotifications.core.notification.PushNotificationProps;

/**
 * Keeps the notification that opened the app until JS asks for it.
 */
public class InitialNotificationHolder {

    private static InitialNotificationHolder sInstance;

    /**
     * Null means no notification is waiting; RNNotificationsPackage checks this before reading a
     * started activity's intent.
     */
    private PushNotificationProps mNotification;

    public static synchronized InitialNotificationHolder getInstance() {
        if (sInstance == null) {
            sInstance = new InitialNotificationHolder();
        }
        return sInstance;
    }

    public synchronized void set(PushNotificationProps pushNotificationProps) {
        mNotification = pushNotificationProps;
    }

    public synchronized void clear() {
        mNotification = null;
    }

    public synchronized PushNotificationProps get() {
        return mNotification;
    }
}
