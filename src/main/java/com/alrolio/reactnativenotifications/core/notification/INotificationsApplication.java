/*
 * Lets the Application replace the notification built for each bundle. PushNotification.get calls
 * it with the shared lifecycle facade and a new launch helper as defaults the application may
 * reuse.
 */
package com.alrolio.reactnativenotifications.core.notification;

import android.content.Context;
import android.os.Bundle;

import com.alrolio.reactnativenotifications.core.AppLaunchHelper;
import com.alrolio.reactnativenotifications.core.AppLifecycleFacade;

/**
 * Implemented by an Application that builds its own push notifications from incoming bundles.
 */
public interface INotificationsApplication {
    IPushNotification getPushNotification(Context context, Bundle bundle, AppLifecycleFacade defaultFacade, AppLaunchHelper defaultAppLaunchHelper);
}
