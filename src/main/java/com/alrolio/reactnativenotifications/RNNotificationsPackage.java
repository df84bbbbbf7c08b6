/*
 * Connects the notifications module to React Native and watches the app's activities for a
 * notification tap. The constructor joins the shared lifecycle facade as a visibility listener and
 * registers for the application's activity callbacks, so it must be built with the Application
 * before activities start. Each time the facade reports the app visible, the event goes on to the
 * object c.get returns for the application. When an activity is created or started with an intent
 * that carries notification data, that data becomes a push notification whose onOpened runs, and
 * the extra is then removed from the intent.
 */
package com.alrolio.reactnativenotifications;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.alrolio.reactnativenotifications.core.AppLifecycleFacade;
import com.alrolio.reactnativenotifications.core.AppLifecycleFacadeHolder;
import com.alrolio.reactnativenotifications.core.InitialNotificationHolder;
import com.alrolio.reactnativenotifications.core.NotificationIntentAdapter;
import com.alrolio.reactnativenotifications.core.notification.IPushNotification;
import com.alrolio.reactnativenotifications.core.notification.PushNotification;
import com.alrolio.reactnativenotifications.core.notificationdrawer.c;

import java.util.Collections;
import java.util.List;

/**
 * The notifications package: its module, the drawer clearing when the app comes to the foreground,
 * and the notification an activity was started from (a tap from Android 12 on).
 */
public class RNNotificationsPackage implements ReactPackage, AppLifecycleFacade.AppVisibilityListener, Application.ActivityLifecycleCallbacks {

    /**
     * Used to create the module and to give the application context to push notifications built
     * from a tapped intent.
     */
    private final Application mApplication;

    public RNNotificationsPackage(Application application) {
        mApplication = application;
        // The facade's listener set keeps one entry per listener, so building a second package
        // adds a second listener rather than replacing this one.
        AppLifecycleFacadeHolder.get().addVisibilityListener(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new RNNotificationsModule(mApplication, reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public void onAppVisible() {
        // ReactAppLifecycleFacade calls this only on a change from not visible to visible, so
        // repeated resumes do not repeat it.
        c.get(mApplication).onAppVisible();
    }

    @Override
    public void onAppNotVisible() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Every created activity is passed on first, and its intent is then checked for a tap,
        // whether or not it holds one.
        c.get(mApplication).onNewActivity(activity);
        callOnOpenedIfNeed(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The intent is checked again only while InitialNotificationHolder is empty; once an
        // onOpened has stored a notification there, activity starts leave their intents alone.
        if (InitialNotificationHolder.getInstance().get() == null) {
            callOnOpenedIfNeed(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private void callOnOpenedIfNeed(Activity activity) {
        final Intent intent = activity.getIntent();
        // An intent qualifies only if it has extras and the pushNotification key is among them.
        if (NotificationIntentAdapter.canHandleIntent(intent)) {
            final Bundle notificationData = NotificationIntentAdapter.extractPendingNotificationDataFromIntent(intent);
            // PushNotification.get may let the application build the notification; if it returns
            // null, the extra stays on the intent.
            final IPushNotification pushNotification = PushNotification.get(mApplication.getApplicationContext(), notificationData);
            if (pushNotification != null) {
                pushNotification.onOpened();
                // The extra is consumed, so the same tap is not reported again when the activity
                // is started anew.
                intent.removeExtra(NotificationIntentAdapter.PUSH_NOTIFICATION_EXTRA_NAME);
            }
        }
    }
}
