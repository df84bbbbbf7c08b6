// Stand-in for react-native-navigation's NavigationApplication: the ReactApplication that makes the ReactGateway.
package com.reactnativenavigation;

import android.app.Application;
import androidx.annotation.Nullable;
import com.facebook.react.ReactApplication;
import com.facebook.soloader.SoLoader;
import com.reactnativenavigation.react.ReactGateway;

public abstract class NavigationApplication extends Application implements ReactApplication {
    @Nullable
    public static NavigationApplication instance;

    @Nullable
    private ReactGateway reactGateway;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SoLoader.init(this, false);
        reactGateway = createReactGateway();
    }

    protected ReactGateway createReactGateway() {
        return new ReactGateway(getReactHost());
    }

    public ReactGateway getReactGateway() {
        return reactGateway;
    }
}
