/*
 * Takes the launch intent the package manager gives for the app's own package and marks it with a
 * boolean extra. That intent is used to start the app, to recognise the launcher activity and to
 * tell intents created here from others.
 */
package com.alrolio.reactnativenotifications.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the intent that starts (or brings back) the app's launcher activity from a notification.
 */
public class AppLaunchHelper {

    private static final String LAUNCH_FLAG_KEY_NAME = "launchedFromNotification";

    public Intent getLaunchIntent(Context appContext) {
        // Null when the package has no launcher activity; callers then create no click intent and
        // start nothing.
        final Intent launchIntent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        if (launchIntent == null) {
            return null;
        }
        // The existing task is resumed rather than a second activity started on top of it.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // isLaunchIntent reads this flag back; any intent without it counts as not launched from a
        // notification.
        launchIntent.putExtra(LAUNCH_FLAG_KEY_NAME, true);
        return launchIntent;
    }

    public boolean isLaunchIntentsActivity(Activity activity) {
        // Only the class names are compared, so the launcher activity is recognised however it was
        // started.
        final Intent helperIntent = getLaunchIntent(activity.getApplicationContext());
        return helperIntent != null && helperIntent.getComponent() != null
                && activity.getComponentName().getClassName().equals(helperIntent.getComponent().getClassName());
    }

    public boolean isLaunchIntent(Intent intent) {
        return intent.getBooleanExtra(LAUNCH_FLAG_KEY_NAME, false);
    }
}
