/*
 * Declares the moments at which the drawer acts: app start and visibility, a new activity, an
 * opened notification, and requests to clear one notification by id or all of them.
 */
package com.alrolio.reactnativenotifications.core.notificationdrawer;

import android.app.Activity;

/**
 * The system notification drawer as the app sees it: moments at which it is cleared.
 */
public interface INotificationsDrawer {
    void onAppInit();

    void onAppVisible();

    void onNewActivity(Activity activity);

    void onNotificationOpened();

    void onNotificationClearRequest(int id);

    void onAllNotificationsClearRequest();
}
