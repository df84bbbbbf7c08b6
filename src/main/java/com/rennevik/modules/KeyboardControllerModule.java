/*
 * A native module named KeyboardController that lets JS set the current activity window's
 * soft-input mode or restore the mode it found, and hide the keyboard. Every window change is
 * posted to the UI thread and reads the current activity only when it runs, so a missing activity
 * turns the call into a no-op.
 */
package com.rennevik.modules;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

/**
 * Soft-input mode and keyboard dismissal on the current activity's window.
 */
public class KeyboardControllerModule extends ReactContextBaseJavaModule {
    public static final String NAME = "KeyboardController";
    private final ReactApplicationContext mReactContext;
    /**
     * The window's soft-input mode, read once at construction. With no activity at that moment, it
     * falls back to SOFT_INPUT_ADJUST_UNSPECIFIED, and setDefaultMode later applies that fallback.
     */
    private final int mDefaultMode;

    public KeyboardControllerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        Activity activity = reactContext.getCurrentActivity();
        mDefaultMode = activity != null ? activity.getWindow().getAttributes().softInputMode
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void setInputMode(double mode) {
        setSoftInputMode((int) mode);
    }

    @ReactMethod
    public void setDefaultMode() {
        setSoftInputMode(mDefaultMode);
    }

    @ReactMethod
    public void preload() {
    }

    @ReactMethod
    public void dismiss(boolean keepFocus) {
        // A missing activity or no focused view means nothing happens.
        UiThreadUtil.runOnUiThread(() -> {
            Activity activity = mReactContext.getCurrentActivity();
            if (activity == null) {
                return;
            }
            View focused = activity.getCurrentFocus();
            if (focused == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) mReactContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 asks for the keyboard to hide unconditionally, for the focused view's window.
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            // With keepFocus, the input keeps focus while the keyboard is hidden; otherwise focus
            // is cleared as well.
            if (!keepFocus) {
                focused.clearFocus();
            }
        });
    }

    /**
     * addListener and removeListeners are the pair that JS NativeEventEmitter calls. Events go out
     * through the device emitter regardless, so both bodies do nothing.
     */
    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(double count) {
    }

    private void setSoftInputMode(int mode) {
        // @ReactMethod calls arrive off the UI thread, so the window change is posted there.
        UiThreadUtil.runOnUiThread(() -> {
            Activity activity = mReactContext.getCurrentActivity();
            if (activity != null) {
                activity.getWindow().setSoftInputMode(mode);
            }
        });
    }
}
