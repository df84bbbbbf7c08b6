/*
 * Recognises and unpacks intents that carry a notification's data as a nested bundle under one
 * extra key, the key PushNotification writes into its click intents.
 */
package com.alrolio.reactnativenotifications.core;

import android.content.Intent;
import android.os.Bundle;

/**
 * Reads the notification data that a notification's click intent carries.
 */
public class NotificationIntentAdapter {

    public static final String PUSH_NOTIFICATION_EXTRA_NAME = "pushNotification";

    public static boolean canHandleIntent(Intent intent) {
        if (intent != null) {
            Bundle notificationData = intent.getExtras();
            // getExtras returns null for an intent with no extras at all, so such an intent is
            // refused before the key is looked up.
            return notificationData != null && intent.hasExtra(PUSH_NOTIFICATION_EXTRA_NAME);
        }
        return false;
    }

    public static Bundle extractPendingNotificationDataFromIntent(Intent intent) {
        return intent.getBundleExtra(PUSH_NOTIFICATION_EXTRA_NAME);
    }
}
