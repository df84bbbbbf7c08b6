/*
 * The constructor initializes the lifecycle facade when it is a ReactAppLifecycleFacade and
 * registers the module for activity events. initialize then calls onAppInit on what c.get returns
 * for the application. Notification taps that arrive through onNewIntent are rebuilt as a
 * PushNotification and marked opened. The JS methods read the held initial notification, post or
 * cancel local notifications by id, clear all delivered ones and report whether notifications are
 * enabled. JS finds the module under NAME, not under the class name.
 */
package com.alrolio.reactnativenotifications;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.alrolio.reactnativenotifications.core.AppLifecycleFacade;
import com.alrolio.reactnativenotifications.core.AppLifecycleFacadeHolder;
import com.alrolio.reactnativenotifications.core.InitialNotificationHolder;
import com.alrolio.reactnativenotifications.core.NotificationIntentAdapter;
import com.alrolio.reactnativenotifications.core.ReactAppLifecycleFacade;
import com.alrolio.reactnativenotifications.core.notification.IPushNotification;
import com.alrolio.reactnativenotifications.core.notification.PushNotification;
import com.alrolio.reactnativenotifications.core.notification.PushNotificationProps;
import com.alrolio.reactnativenotifications.core.notificationdrawer.c;

/**
 * The notifications module JS talks to: the initial notification, local notifications and
 * clearing the drawer.
 */
public class RNNotificationsModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    public static final String NAME = "RNBridgeModule";

    /**
     * The Application is kept because PushNotification.get, c.get and NotificationManagerCompat
     * all take it, rather than the React context.
     */
    private final Application mApplication;

    public RNNotificationsModule(Application application, ReactApplicationContext reactContext) {
        super(reactContext);
        mApplication = application;
        // Only the React kind of facade receives the React context; any other facade is left as it
        // is.
        final AppLifecycleFacade facade = AppLifecycleFacadeHolder.get();
        if (facade instanceof ReactAppLifecycleFacade) {
            ((ReactAppLifecycleFacade) facade).init(reactContext);
        }
        // This registration is what makes React call onNewIntent and onActivityResult on this
        // module.
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void initialize() {
        // Runs when React initializes the module, which comes after construction, so the facade
        // already has its context.
        c.get(mApplication).onAppInit();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Intents that NotificationIntentAdapter cannot handle are ignored. A null notification
        // built from the extracted data is skipped.
        if (NotificationIntentAdapter.canHandleIntent(intent)) {
            final Bundle notificationData = NotificationIntentAdapter.extractPendingNotificationDataFromIntent(intent);
            final IPushNotification notification = PushNotification.get(mApplication, notificationData);
            if (notification != null) {
                notification.onOpened();
            }
        }
    }

    @ReactMethod
    public void getInitialNotification(Promise promise) {
        // Resolves with null when no initial notification is held; otherwise with its props
        // converted from a Bundle to a JS map.
        final PushNotificationProps props = InitialNotificationHolder.getInstance().get();
        promise.resolve(props == null ? null : Arguments.fromBundle(props.asBundle()));
    }

    @ReactMethod
    public void postLocalNotification(ReadableMap notificationPropsMap, int notificationId) {
        // The JS map is converted to a Bundle before the notification is built, and notificationId
        // is passed on unchanged.
        final Bundle notificationProps = Arguments.toBundle(notificationPropsMap);
        PushNotification.get(mApplication, notificationProps).onPostRequest(notificationId);
    }

    @ReactMethod
    public void cancelLocalNotification(int notificationId) {
        // Cancels by the same id that postLocalNotification was given for that notification.
        c.get(mApplication).onNotificationClearRequest(notificationId);
    }

    @ReactMethod
    public void removeAllDeliveredNotifications() {
        // Clears delivered notifications through the same object that handles single cancels and
        // app init.
        c.get(mApplication).onAllNotificationsClearRequest();
    }

    @ReactMethod
    public void isRegisteredForRemoteNotifications(Promise promise) {
        // Resolves with the app-wide notification switch from NotificationManagerCompat, nothing
        // more.
        promise.resolve(NotificationManagerCompat.from(mApplication).areNotificationsEnabled());
    }
}
