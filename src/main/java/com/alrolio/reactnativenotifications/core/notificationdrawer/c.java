package com.alrolio.reactnativenotifications.core.notificationdrawer;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.alrolio.reactnativenotifications.core.AppLaunchHelper;

/**
 * The notifications drawer: every posted notification is cleared when the app starts, comes to
 * the foreground, opens its launcher activity or a notification, or JS asks for it.
 */
public class c implements INotificationsDrawer {

    protected final Context mContext;
    protected final AppLaunchHelper mAppLaunchHelper;

    /**
     * The application's own drawer when it implements {@link INotificationsDrawerApplication};
     * otherwise this one.
     */
    public static INotificationsDrawer get(Context context) {
        final Context appContext = context.getApplicationContext();
        if (appContext instanceof INotificationsDrawerApplication) {
            return ((INotificationsDrawerApplication) appContext).getNotificationsDrawer(context, new AppLaunchHelper());
        }
        return new c(context);
    }

    public c(Context context) {
        mContext = context;
        mAppLaunchHelper = new AppLaunchHelper();
    }

    @Override
    public void onAppInit() {
        b();
    }

    @Override
    public void onAppVisible() {
        b();
    }

    @Override
    public void onNewActivity(Activity activity) {
        if (mAppLaunchHelper.isLaunchIntentsActivity(activity)) {
            b();
        }
    }

    @Override
    public void onNotificationOpened() {
        b();
    }

    @Override
    public void onNotificationClearRequest(int id) {
        final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    @Override
    public void onAllNotificationsClearRequest() {
        b();
    }

    /**
     * Clears every notification the app has posted.
     */
    public void b() {
        final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
