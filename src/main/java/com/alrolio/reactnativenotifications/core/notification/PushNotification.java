/*
 * Turns one notification's data bundle into a posted system notification and into JS events. On
 * receipt it posts the notification with a click intent that relaunches the app carrying the data,
 * then emits the received event. On opening it decides by the shared lifecycle facade: with React
 * not running, it stores the data as the initial notification and launches the app; when the app
 * is visible it emits the opened event at once; when the app is destroyed it relaunches it;
 * otherwise it waits for the next visibility change. Each step is protected, so a subclass can
 * override it.
 */
package com.alrolio.reactnativenotifications.core.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.facebook.react.bridge.ReactContext;
import com.alrolio.reactnativenotifications.core.AppLaunchHelper;
import com.alrolio.reactnativenotifications.core.AppLifecycleFacade;
import com.alrolio.reactnativenotifications.core.AppLifecycleFacade.AppVisibilityListener;
import com.alrolio.reactnativenotifications.core.AppLifecycleFacadeHolder;
import com.alrolio.reactnativenotifications.core.InitialNotificationHolder;
import com.alrolio.reactnativenotifications.core.JsIOHelper;
import com.alrolio.reactnativenotifications.core.NotificationIntentAdapter;

/**
 * One push notification: posts itself when received and tells JS when it arrives or is opened.
 */
public class PushNotification implements IPushNotification {

    public static final String NOTIFICATION_RECEIVED_EVENT_NAME = "notificationReceived";
    public static final String NOTIFICATION_OPENED_EVENT_NAME = "notificationOpened";

    /**
     * From Android 8 on, every notification is posted on this one channel, which is created the
     * first time it is found missing.
     */
    private static final String DEFAULT_CHANNEL_ID = "channel_01";
    private static final String DEFAULT_CHANNEL_NAME = "Channel Name";

    final protected Context mContext;
    final protected AppLifecycleFacade mAppLifecycleFacade;
    final protected AppLaunchHelper mAppLaunchHelper;
    final protected JsIOHelper mJsIOHelper;
    final protected PushNotificationProps mNotificationProps;
    /**
     * One-shot: on the first visible event it unregisters itself and then emits the opened event,
     * so a notification that waits for visibility is reported once.
     */
    final protected AppVisibilityListener mAppVisibilityListener = new AppVisibilityListener() {
        @Override
        public void onAppVisible() {
            mAppLifecycleFacade.removeVisibilityListener(this);
            dispatchImmediately();
        }

        @Override
        public void onAppNotVisible() {
        }
    };

    /**
     * The application builds the notification when it implements {@link INotificationsApplication};
     * otherwise this plain one is used.
     */
    public static IPushNotification get(Context context, Bundle bundle) {
        // The choice goes by the application context, even when a service or activity context is
        // passed.
        Context appContext = context.getApplicationContext();
        if (appContext instanceof INotificationsApplication) {
            return ((INotificationsApplication) appContext).getPushNotification(context, bundle, AppLifecycleFacadeHolder.get(), new AppLaunchHelper());
        }
        return new PushNotification(context, bundle, AppLifecycleFacadeHolder.get(), new AppLaunchHelper(), new JsIOHelper());
    }

    protected PushNotification(Context context, Bundle bundle, AppLifecycleFacade appLifecycleFacade, AppLaunchHelper appLaunchHelper, JsIOHelper JsIOHelper) {
        mContext = context;
        mAppLifecycleFacade = appLifecycleFacade;
        mAppLaunchHelper = appLaunchHelper;
        mJsIOHelper = JsIOHelper;
        // createProps is called from the constructor, so an override runs before any subclass
        // field is assigned.
        mNotificationProps = createProps(bundle);
    }

    @Override
    public void onReceived() {
        // The notification is posted first and JS is told afterwards; with no React context
        // running, the event is dropped but the notification still shows.
        postNotification(null);
        notifyReceivedToJS();
    }

    @Override
    public void onOpened() {
        digestNotification();
    }

    @Override
    public int onPostRequest(Integer notificationId) {
        // A null id lets createNotificationId choose one; the id used is returned.
        return postNotification(notificationId);
    }

    @Override
    public PushNotificationProps asProps() {
        // Returns a new props object around a cloned bundle, so keys the caller adds or removes do
        // not reach this notification.
        return mNotificationProps.copy();
    }

    protected int postNotification(Integer notificationId) {
        final PendingIntent pendingIntent = createPendingNotificationIntent();
        final Notification notification = buildNotification(pendingIntent);
        return postNotification(notification, notificationId);
    }

    protected void digestNotification() {
        // Without an active React instance, the data is kept for JS to fetch later and the app is
        // started; no event is emitted now.
        if (!mAppLifecycleFacade.isReactInitialized()) {
            setAsInitialNotification();
            launchOrResumeApp();
            return;
        }

        final ReactContext reactContext = mAppLifecycleFacade.getRunningReactContext();
        // When a context runs but has no current activity, the props are still stored as the
        // initial notification, and the visibility checks below run as well.
        if (reactContext.getCurrentActivity() == null) {
            setAsInitialNotification();
        }

        // Example: React running and the app paused in the background (not visible, not destroyed)
        // means a listener waits and the event goes out on the next resume; after onHostDestroy
        // the app is launched instead and nothing is emitted here.
        if (mAppLifecycleFacade.isAppVisible()) {
            dispatchImmediately();
        } else if (mAppLifecycleFacade.isAppDestroyed()) {
            launchOrResumeApp();
        } else {
            dispatchUponVisibility();
        }
    }

    protected PushNotificationProps createProps(Bundle bundle) {
        return new PushNotificationProps(bundle);
    }

    protected void setAsInitialNotification() {
        InitialNotificationHolder.getInstance().set(mNotificationProps);
    }

    protected void dispatchImmediately() {
        notifyOpenedToJS();
    }

    protected void dispatchUponVisibility() {
        mAppLifecycleFacade.addVisibilityListener(mAppVisibilityListener);
    }

    protected PendingIntent createPendingNotificationIntent() {
        final Intent intent = mAppLaunchHelper.getLaunchIntent(mContext);
        if (intent == null) {
            return null;
        }
        intent.putExtra(NotificationIntentAdapter.PUSH_NOTIFICATION_EXTRA_NAME, mNotificationProps.asBundle());
        // The request code comes from the clock, so each notification gets its own PendingIntent
        // and FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier one; FLAG_IMMUTABLE
        // is required on recent Android versions.
        return PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    protected Notification buildNotification(PendingIntent intent) {
        // Title and body come from the props' first key found; the small icon is the application's
        // own, and auto-cancel removes the notification once it is tapped.
        final Notification.Builder builder = new Notification.Builder(mContext)
                .setContentTitle(mNotificationProps.getTitle())
                .setContentText(mNotificationProps.getBody())
                .setSmallIcon(mContext.getApplicationInfo().icon)
                .setContentIntent(intent)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is checked first, so it is created once and later posts reuse it.
            if (notificationManager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder.setChannelId(DEFAULT_CHANNEL_ID);
        }
        return builder.build();
    }

    protected int postNotification(Notification notification, Integer notificationId) {
        // Posting again under the same id replaces the earlier notification instead of adding a
        // second one.
        int id = notificationId != null ? notificationId : createNotificationId(notification);
        final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
        return id;
    }

    protected int createNotificationId(Notification notification) {
        // Casting the nanosecond clock to int keeps only its low 32 bits, so the id can be
        // negative.
        return (int) System.nanoTime();
    }

    private void notifyReceivedToJS() {
        mJsIOHelper.sendEventToJS(NOTIFICATION_RECEIVED_EVENT_NAME, mNotificationProps.asBundle(), mAppLifecycleFacade.getRunningReactContext());
    }

    private void notifyOpenedToJS() {
        final Bundle response = new Bundle();
        // The opened event wraps the data under a notification key, while the received event sends
        // the bundle as it is.
        response.putBundle("notification", mNotificationProps.asBundle());
        mJsIOHelper.sendEventToJS(NOTIFICATION_OPENED_EVENT_NAME, response, mAppLifecycleFacade.getRunningReactContext());
    }

    private void launchOrResumeApp() {
        final Intent intent = mAppLaunchHelper.getLaunchIntent(mContext);
        if (intent != null) {
            // The launch intent carries FLAG_ACTIVITY_NEW_TASK, which starting an activity from a
            // context that is not an activity needs.
            mContext.startActivity(intent);
        }
    }
}
