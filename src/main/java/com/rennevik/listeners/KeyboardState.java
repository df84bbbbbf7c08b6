/*
 * Follows the keyboard for one keyboard view by turning the view's window insets into a keyboard
 * height in dp. It sends each change as transition events to the view and as show/hide events to
 * JS listeners. The constructor registers everything: two focus listeners on the view, a layout
 * listener on the activity's content view for resize events, an attach-state listener and an
 * insets listener. The attach-state listener removes the focus and layout listeners when the view
 * leaves its window and adds them back when it returns. The public fields hold the last state
 * sent, and the focused input's tag goes out as target in every event.
 */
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
    /**
     * Stays -1 until a focused input's tag is recorded; that value goes out as target in every
     * event.
     */
    public int focusedViewId = -1;
    /**
     * The last state sent; onInsetsChanged compares new values against these to skip repeated
     * inset passes.
     */
    public boolean isKeyboardVisible;
    public double keyboardHeight;
    private final FocusChangeListener focusListener;
    private ViewGroup content;
    private LayoutListener layoutListener;
    /**
     * Set only by a detach, so the attach callback re-adds listeners after a real detach but not
     * on the first attach. On the first attach the constructor has already added them, and adding
     * again would register them twice.
     */
    private boolean detached;

    public KeyboardState(ThemedReactContext context, View view) {
        this.context = context;
        this.view = view;
        this.surfaceId = UIManagerHelper.getSurfaceId(context);
        this.input = new KeyboardViewState(context, view);
        this.focusListener = new FocusChangeListener(this);
        view.getViewTreeObserver().addOnGlobalFocusChangeListener(focusListener);
        view.getViewTreeObserver().addOnGlobalFocusChangeListener(input);
        // With no current activity at construction, content and layoutListener stay null and no
        // resize events are sent for this view; the attach handlers check content for that case.
        Activity activity = context.getCurrentActivity();
        if (activity != null) {
            content = activity.findViewById(android.R.id.content);
            layoutListener = new LayoutListener(new KeyboardLayoutHost(context), content);
            content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!detached) {
                    return;
                }
                detached = false;
                v.getViewTreeObserver().addOnGlobalFocusChangeListener(focusListener);
                v.getViewTreeObserver().addOnGlobalFocusChangeListener(input);
                if (content != null) {
                    content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                detached = true;
                v.getViewTreeObserver().removeOnGlobalFocusChangeListener(focusListener);
                v.getViewTreeObserver().removeOnGlobalFocusChangeListener(input);
                if (content != null) {
                    content.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                }
            }
        });
        // Every inset pass runs onInsetsChanged; the insets are returned as received.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            onInsetsChanged(insets);
            return insets;
        });
    }

    private void onInsetsChanged(WindowInsetsCompat insets) {
        // Keyboard height is the IME's bottom inset minus the navigation bar's, because the IME
        // inset includes the bar below it. At density 3, a 960 px IME inset over a 120 px bar
        // gives 280 dp. A hidden keyboard, with a 0 px inset, is clamped to 0.
        int ime = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        int navigationBar = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        double height = Math.max(0, ime - navigationBar) / view.getResources().getDisplayMetrics().density;
        boolean visible = height > 0;
        // Nothing is sent when both visibility and height match the last values. A change of
        // height while the keyboard stays shown does send.
        if (visible == isKeyboardVisible && height == keyboardHeight) {
            return;
        }
        // The fields are updated before transition() reads keyboardHeight, so the events carry the
        // new height, which is 0 on hide.
        isKeyboardVisible = visible;
        keyboardHeight = height;
        // No animation is tracked: start and end go out back to back with the final progress, 1.0
        // when shown and 0.0 when hidden.
        double progress = visible ? 1.0 : 0.0;
        EventEmitterUtils.dispatchEvent(context, view.getId(), transition(KeyboardTransitionEvent.EVENT_START, progress));
        EventEmitterUtils.dispatchEvent(context, view.getId(), transition(KeyboardTransitionEvent.EVENT_END, progress));
        String prefix = "KeyboardController::keyboard";
        // The Will and Did events both fire at once with the same height, each with its own
        // freshly built params map.
        EventEmitterUtils.sendEvent(context, prefix + (visible ? "WillShow" : "WillHide"), buildEventParams(height));
        EventEmitterUtils.sendEvent(context, prefix + (visible ? "DidShow" : "DidHide"), buildEventParams(height));
    }

    private Event transition(KeyboardTransitionEvent.EventName name, double progress) {
        return new KeyboardTransitionEvent(surfaceId, view.getId(), name, keyboardHeight, progress, 0, focusedViewId);
    }

    /**
     * duration is always 0, timestamp is epoch milliseconds at build time, and target is -1 while
     * no focused input is known.
     */
    public WritableMap buildEventParams(double height) {
        WritableMap params = Arguments.createMap();
        params.putDouble("height", height);
        params.putInt("duration", 0);
        params.putDouble("timestamp", System.currentTimeMillis());
        params.putInt("target", focusedViewId);
        return params;
    }
}
