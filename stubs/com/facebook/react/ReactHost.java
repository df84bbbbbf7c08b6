// Stand-in for React Native's ReactHost (bridgeless host): starts the React instance and hands lifecycle events to it.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import androidx.annotation.Nullable;
import com.facebook.react.bridge.ReactContext;

public interface ReactHost {
    @Nullable
    ReactContext getCurrentReactContext();

    void start();

    void addReactInstanceEventListener(ReactInstanceEventListener listener);

    void removeReactInstanceEventListener(ReactInstanceEventListener listener);

    void onHostResume(@Nullable Activity activity);

    void onHostPause(@Nullable Activity activity);

    void onHostDestroy(@Nullable Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data);

    void onNewIntent(Intent intent);
}
