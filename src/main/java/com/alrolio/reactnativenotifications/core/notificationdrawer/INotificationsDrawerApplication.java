/*
 * Lets the Application supply its own INotificationsDrawer, given a context and a default
 * AppLaunchHelper it may reuse.
 */
package com.alrolio.reactnativenotifications.core.notificationdrawer;

import android.content.Context;

import com.alrolio.reactnativenotifications.core.AppLaunchHelper;

/**
 * Implemented by an Application that brings its own notification drawer.
 */
public interface INotificationsDrawerApplication {
    INotificationsDrawer getNotificationsDrawer(Context context, AppLaunchHelper defaultAppLaunchHelper);
}
