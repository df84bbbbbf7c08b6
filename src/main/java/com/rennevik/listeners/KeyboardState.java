package com.rennevik.listeners;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.events.Event;
import com.rennevik.events.KeyboardTransitionEvent;
import com.rennevik.extensions.EventEmitterUtils;

/**
 * The keyboard as the keyboard view sees it: whether it is shown, its height (dp) and the focused
 * input. Keyboard inset changes of the view are sent to the view and to the KeyboardController
 * listeners in JS.
 */
public final class KeyboardState {
    public final ThemedReactContext context;
    public final View view;
    public final int surfaceId;
    public final KeyboardViewState input;
    public int focusedViewId = -1;
    public boolean isKeyboardVisible;
    public double keyboardHeight;

    public KeyboardState(ThemedReactContext context, View view) {
        this.context = context;
        this.view = view;
        this.surfaceId = UIManagerHelper.getSurfaceId(context);
        this.input = new KeyboardViewState(context, view);
        view.getViewTreeObserver().addOnGlobalFocusChangeListener(new FocusChangeListener(this));
        view.getViewTreeObserver().addOnGlobalFocusChangeListener(input);
        Activity activity = context.getCurrentActivity();
        if (activity != null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.getViewTreeObserver().addOnGlobalLayoutListener(
                    new LayoutListener(new KeyboardLayoutHost(context), content));
        }
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            onInsetsChanged(insets);
            return insets;
        });
    }

    private void onInsetsChanged(WindowInsetsCompat insets) {
        int ime = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        int navigationBar = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        double height = Math.max(0, ime - navigationBar) / view.getResources().getDisplayMetrics().density;
        boolean visible = height > 0;
        if (visible == isKeyboardVisible && height == keyboardHeight) {
            return;
        }
        isKeyboardVisible = visible;
        keyboardHeight = height;
        double progress = visible ? 1.0 : 0.0;
        EventEmitterUtils.dispatchEvent(context, view.getId(), transition(KeyboardTransitionEvent.EVENT_START, progress));
        EventEmitterUtils.dispatchEvent(context, view.getId(), transition(KeyboardTransitionEvent.EVENT_END, progress));
        String prefix = "KeyboardController::keyboard";
        EventEmitterUtils.sendEvent(context, prefix + (visible ? "WillShow" : "WillHide"), buildEventParams(height));
        EventEmitterUtils.sendEvent(context, prefix + (visible ? "DidShow" : "DidHide"), buildEventParams(height));
    }

    private Event transition(KeyboardTransitionEvent.EventName name, double progress) {
        return new KeyboardTransitionEvent(surfaceId, view.getId(), name, keyboardHeight, progress, 0, focusedViewId);
    }

    public WritableMap buildEventParams(double height) {
        WritableMap params = Arguments.createMap();
        params.putDouble("height", height);
        params.putInt("duration", 0);
        params.putDouble("timestamp", System.currentTimeMillis());
        params.putInt("target", focusedViewId);
        return params;
    }
}
