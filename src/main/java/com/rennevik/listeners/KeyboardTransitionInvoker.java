/*
 * Kotlin six-argument function that turns a keyboard transition callback into a React event for
 * the focused input, wrapped for the owner's host view and surface.
 */
package com.rennevik.listeners;

import android.view.View;

import com.rennevik.events.KeyboardEventWrapper;
import com.rennevik.events.KeyboardMetricsEvent;
import com.rennevik.extensions.EventEmitterUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function6;

public final class KeyboardTransitionInvoker implements Function6 {
    public final KeyboardViewState owner;

    public KeyboardTransitionInvoker(KeyboardViewState keyboardViewState) {
        this.owner = keyboardViewState;
    }

    @Override // kotlin.jvm.functions.Function6
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6) {
        // Arguments unbox as Integer, Integer and four Doubles; a null or other type throws before
        // anything is dispatched.
        int intValue = (Integer) obj;
        int intValue2 = (Integer) obj2;
        double doubleValue = (Double) obj3;
        double doubleValue2 = (Double) obj4;
        double doubleValue3 = (Double) obj5;
        double doubleValue4 = (Double) obj6;
        View view = this.owner.focusedView;
        // With no focused view nothing is dispatched, though Unit is still returned.
        if (view == null) {
            return Unit.INSTANCE;
        }
        KeyboardViewState keyboardViewState = this.owner;
        // refresh runs after the focused view was read, so the event carries the focused view from
        // before refresh and the host view from after it.
        keyboardViewState.refresh();
        View view2 = keyboardViewState.view;
        int id = view2.getId();
        int id2 = view2.getId();
        int id3 = view.getId();
        // The two ints go last in KeyboardMetricsEvent, after the four doubles, the reverse of
        // their order in invoke.
        KeyboardEventWrapper wrapEvent = new KeyboardEventWrapper(keyboardViewState.surfaceId, id2, new KeyboardMetricsEvent(id3, doubleValue, doubleValue2, doubleValue3, doubleValue4, intValue, intValue2));
        EventEmitterUtils.dispatchEvent(keyboardViewState.context, id, wrapEvent);
        return Unit.INSTANCE;
    }
}
