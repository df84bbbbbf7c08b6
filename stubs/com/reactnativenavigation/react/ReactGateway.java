// Stand-in for react-native-navigation's ReactGateway: starts the React host when the first screen is created and
// passes the screen's lifecycle, results and intents to it.
package com.reactnativenavigation.react;

import android.content.Intent;
import androidx.annotation.Nullable;
import com.facebook.react.ReactHost;
import com.reactnativenavigation.NavigationActivity;

public class ReactGateway {
    @Nullable
    private final ReactHost host;

    public ReactGateway(@Nullable ReactHost host) {
        this.host = host;
    }

    public void onActivityCreated(NavigationActivity activity) {
        if (host != null) {
            host.start();
        }
    }

    public void onActivityResumed(NavigationActivity activity) {
        if (host != null) {
            host.onHostResume(activity);
        }
    }

    public void onActivityPaused(NavigationActivity activity) {
        if (host != null) {
            host.onHostPause(activity);
        }
    }

    public void onActivityDestroyed(NavigationActivity activity) {
        if (host != null) {
            host.onHostDestroy(activity);
        }
    }

    public void onActivityResult(NavigationActivity activity, int requestCode, int resultCode, @Nullable Intent data) {
        if (host != null) {
            host.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        if (host != null) {
            host.onNewIntent(intent);
        }
    }
}
