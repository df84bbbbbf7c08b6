/*
 * Handles each intent it receives on the IntentService worker thread. The notification bundle
 * nested in the intent becomes a push notification through PushNotification.get, and its onOpened
 * runs the same open handling as a tap seen on an activity's intent.
 */
package com.alrolio.reactnativenotifications.core;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alrolio.reactnativenotifications.core.notification.IPushNotification;
import com.alrolio.reactnativenotifications.core.notification.PushNotification;

/**
 * Receives a notification tap below Android 12 and reports it as opened.
 */
public class ProxyService extends IntentService {

    private static final String TAG = ProxyService.class.getSimpleName();

    public ProxyService() {
        super("notificationsProxyService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "New intent: " + intent);
        final Bundle notificationData = NotificationIntentAdapter.extractPendingNotificationDataFromIntent(intent);
        // An intent without the nested bundle is ignored and no notification is built.
        if (notificationData == null) {
            return;
        }
        // The service is the context here; PushNotification.get uses its application context to
        // decide who builds the notification.
        final IPushNotification pushNotification = PushNotification.get(this, notificationData);
        if (pushNotification != null) {
            pushNotification.onOpened();
        }
    }
}
