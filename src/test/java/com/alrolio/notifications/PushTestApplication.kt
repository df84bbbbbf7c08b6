/*
 * Sets up for the push tests what the push pipeline needs at startup: the app version, the OkHttp
 * factory that the React network layer uses, and a notification manager given a fresh channel
 * manager. It also supplies the push notification and drawer objects that the notifications
 * library requests through its application interfaces.
 */
package com.alrolio.notifications

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.alrolio.AppVersion
import com.alrolio.notifications.channels.AndroidChannelManager
import com.alrolio.okhttp.WixOkHttpClientFactory
import com.alrolio.reactnativenotifications.core.AppLaunchHelper
import com.alrolio.reactnativenotifications.core.AppLifecycleFacade
import com.alrolio.reactnativenotifications.core.JsIOHelper
import com.alrolio.reactnativenotifications.core.notification.INotificationsApplication
import com.alrolio.reactnativenotifications.core.notification.IPushNotification
import com.alrolio.reactnativenotifications.core.notificationdrawer.INotificationsDrawer
import com.alrolio.reactnativenotifications.core.notificationdrawer.INotificationsDrawerApplication
import com.facebook.react.modules.network.OkHttpClientProvider

/**
 * Does for the push tests what WixApplication does for the push pipeline (see push notes), with a
 * channel manager of its own per test instead of the process-wide one.
 */
class PushTestApplication : Application(), INotificationsApplication, INotificationsDrawerApplication {

    override fun onCreate() {
        super.onCreate()
        // Runs before the HTTP factory is installed, since app-version headers are built from it.
        AppVersion.init(this)
        OkHttpClientProvider.setOkHttpClientFactory(WixOkHttpClientFactory(this))
        val channels = AndroidChannelManager(this)
        // The manager gets the channel manager before the channels are created.
        WixNotificationManager.init(this, channels)
        channels.createChannels()
    }

    /**
     * The default launch helper is not used; each push gets a new JsIOHelper.
     */
    override fun getPushNotification(context: Context, bundle: Bundle, defaultFacade: AppLifecycleFacade,
                                     defaultAppLaunchHelper: AppLaunchHelper): IPushNotification =
        WixPushNotification(context, bundle, defaultFacade, JsIOHelper())

    override fun getNotificationsDrawer(context: Context, defaultAppLaunchHelper: AppLaunchHelper): INotificationsDrawer =
        NotificationDrawer(context)
}
