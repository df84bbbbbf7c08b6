/*
 * Receives push messages and new tokens from Firebase Cloud Messaging. Each message's data, read
 * from the message's intent form, becomes a push notification through PushNotification.get and is
 * handled as received, which posts it and tells JS. A new token goes to JS as a deviceToken event,
 * but only while a React context is running.
 */
package com.alrolio.reactnativenotifications.fcm;

import android.os.Bundle;
import android.util.Log;

import com.alrolio.reactnativenotifications.core.AppLifecycleFacade;
import com.alrolio.reactnativenotifications.core.AppLifecycleFacadeHolder;
import com.alrolio.reactnativenotifications.core.JsIOHelper;
import com.alrolio.reactnativenotifications.core.notification.IPushNotification;
import com.alrolio.reactnativenotifications.core.notification.PushNotification;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Where push messages enter the app: each message's bundle becomes the application's push
 * notification, and a new token is handed to JS.
 */
public class FcmInstanceIdListenerService extends FirebaseMessagingService {

    private static final String TAG = "FcmListenerService";

    public static final String TOKEN_RECEIVED_EVENT_NAME = "remoteNotificationsRegistered";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The extras of the message's intent form are the bundle the notification reads its title,
        // body and other keys from.
        final Bundle bundle = message.toIntent().getExtras();
        Log.d(TAG, "New message from FCM: " + bundle);
        final IPushNotification notification = PushNotification.get(getApplicationContext(), bundle);
        notification.onReceived();
    }

    @Override
    public void onNewToken(String token) {
        final AppLifecycleFacade facade = AppLifecycleFacadeHolder.get();
        final Bundle tokenMap = new Bundle();
        tokenMap.putString("deviceToken", token);
        // If no React context runs yet, the token event is dropped and not kept for later.
        new JsIOHelper().sendEventToJS(TOKEN_RECEIVED_EVENT_NAME, tokenMap, facade.getRunningReactContext());
    }
}
