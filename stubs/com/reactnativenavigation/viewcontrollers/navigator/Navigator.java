// Stand-in for react-native-navigation's Navigator: with no JS to set a root, it is ready once the React context runs.
package com.reactnativenavigation.viewcontrollers.navigator;

import android.app.Activity;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;

public class Navigator {
    private final Activity activity;

    public Navigator(Activity activity) {
        this.activity = activity;
    }

    /** Shrunk name kept from the caller: whether the navigator is ready to show its root. */
    public boolean y() {
        ReactHost host = activity.getApplication() instanceof ReactApplication
                ? ((ReactApplication) activity.getApplication()).getReactHost() : null;
        return host != null && host.getCurrentReactContext() != null;
    }
}
