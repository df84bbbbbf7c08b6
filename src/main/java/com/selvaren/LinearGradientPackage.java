/*
 * Registers a React Native package that supplies no native modules and one view manager, a new
 * LinearGradientManager created on each createViewManagers call.
 */
package com.selvaren;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LinearGradientPackage implements ReactPackage {
    @Override
    @NonNull
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    @NonNull
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(
                new LinearGradientManager()
        );
    }

    @Override
    @Nullable
    public NativeModule getModule(@NotNull String name, @NotNull ReactApplicationContext reactContext) {
        // Calls the interface's default getModule and discards its value, so this package returns
        // null for every module name.
        ReactPackage.super.getModule(name, reactContext);
        return null;
    }
}
