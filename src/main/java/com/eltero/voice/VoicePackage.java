/*
 * Gives React Native a new VoiceModule for each context and no view managers, so speech
 * recognition is reached only through module calls and events.
 */
package com.eltero.voice;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Hands the host the VoiceWix module.
 */
public class VoicePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // singletonList returns an immutable list holding the single module.
        return Collections.<NativeModule>singletonList(new VoiceModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
