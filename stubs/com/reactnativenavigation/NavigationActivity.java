// Stand-in for react-native-navigation's NavigationActivity: the one screen of the app; hands its lifecycle and new
// intents to the ReactGateway (which starts the React host) and holds the Navigator. Activity results are the app's to pass on.
package com.reactnativenavigation;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.reactnativenavigation.react.ReactGateway;
import com.reactnativenavigation.viewcontrollers.navigator.Navigator;

/**
 * Back presses are not routed to the Navigator here, unlike the library's activity.
 */
public class NavigationActivity extends AppCompatActivity {
    protected Navigator navigator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigator = new Navigator(this);
        getReactGateway().onActivityCreated(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactGateway().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getReactGateway().onActivityPaused(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getReactGateway().onActivityDestroyed(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getReactGateway().onNewIntent(intent);
    }

    public Navigator getNavigator() {
        return navigator;
    }

    protected ReactGateway getReactGateway() {
        return ((NavigationApplication) getApplication()).getReactGateway();
    }
}
