/*
 * Watches global focus changes for text inputs: the newly focused EditText's id is saved into the
 * shared KeyboardState, and if the keyboard is already open and focus came from another view, the
 * show sequence is replayed for that input. The sequence is a start and an end
 * KeyboardTransitionEvent dispatched to the host view, then the keyboardWillShow and
 * keyboardDidShow JS events, all using the stored keyboard height.
 */
package com.rennevik.listeners;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.facebook.react.uimanager.ThemedReactContext;
import com.rennevik.events.KeyboardTransitionEvent;
import com.rennevik.events.KeyboardTransitionEvent.EventName;
import com.rennevik.extensions.EventEmitterUtils;

public final class FocusChangeListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final KeyboardState controller;

    public FocusChangeListener(KeyboardState keyboardState) {
        this.controller = keyboardState;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalFocusChangeListener
    public final void onGlobalFocusChanged(View view, View view2) {
        // Focus moving to a non-EditText or to null leaves focusedViewId unchanged and sends
        // nothing.
        if (view2 instanceof EditText) {
            int id = ((EditText) view2).getId();
            KeyboardState state = this.controller;
            // Written before any event is built, so every event below carries the new input's id.
            state.focusedViewId = id;
            // Focus moved between inputs while the keyboard stays open: re-send the show events for the new input
            if (state.isKeyboardVisible && view != null) {
                View hostView = state.view;
                int id1 = hostView.getId();
                int id2 = hostView.getId();
                EventName startName = KeyboardTransitionEvent.EVENT_START;
                double keyboardHeight = state.keyboardHeight;
                int focusedViewId = state.focusedViewId;
                int surfaceId = state.surfaceId;
                // The start event is dispatched before the end event; both go to the host view's
                // id with the same height, 1.0 and 0.
                KeyboardTransitionEvent startEvent = new KeyboardTransitionEvent(surfaceId, id2,
                        startName, keyboardHeight, 1.0, 0, focusedViewId);
                ThemedReactContext context = state.context;
                EventEmitterUtils.dispatchEvent(context, id1, startEvent);
                int id3 = hostView.getId();
                int id4 = hostView.getId();
                EventName endName = KeyboardTransitionEvent.EVENT_END;
                double keyboardHeight1 = state.keyboardHeight;
                int focusedViewId1 = state.focusedViewId;
                int surfaceId1 = state.surfaceId;
                EventEmitterUtils.dispatchEvent(context, id3,
                        new KeyboardTransitionEvent(surfaceId1, id4, endName, keyboardHeight1, 1.0, 0, focusedViewId1));
                // Both JS events get params from buildEventParams with the same stored height,
                // willShow sent before didShow.
                EventEmitterUtils.sendEvent(context, "KeyboardController::keyboardWillShow", state.buildEventParams(state.keyboardHeight));
                EventEmitterUtils.sendEvent(context, "KeyboardController::keyboardDidShow", state.buildEventParams(state.keyboardHeight));
            }
        }
    }
}
