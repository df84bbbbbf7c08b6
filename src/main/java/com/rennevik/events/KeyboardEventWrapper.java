/*
 * Wraps a KeyboardMetricsEvent in a React Native view event addressed by surface and view id. When
 * the event is delivered, it turns the wrapped data into the nested map that JS receives.
 */
package com.rennevik.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

/**
 * Sends a selection change of the focused input to the keyboard view.
 */
public final class KeyboardEventWrapper extends Event<KeyboardEventWrapper> {
    private final KeyboardMetricsEvent data;

    public KeyboardEventWrapper(int surfaceId, int viewId, KeyboardMetricsEvent data) {
        super(surfaceId, viewId);
        this.data = data;
    }

    @Override
    public String getEventName() {
        // The name JS listens under for this view event; it must match the name registered on the
        // JS side.
        return "topFocusedInputSelectionChanged";
    }

    @Override
    protected WritableMap getEventData() {
        // Builds {target, selection: {start: {x, y, position}, end: {x, y, position}}}, where x
        // and y are caret points and position is a character offset. A bare caret at offset 4
        // gives start and end both with position 4.
        WritableMap start = Arguments.createMap();
        start.putDouble("x", data.startX);
        start.putDouble("y", data.startY);
        start.putInt("position", data.start);
        WritableMap end = Arguments.createMap();
        end.putDouble("x", data.endX);
        end.putDouble("y", data.endY);
        end.putInt("position", data.end);
        WritableMap selection = Arguments.createMap();
        selection.putMap("start", start);
        selection.putMap("end", end);
        WritableMap map = Arguments.createMap();
        map.putInt("target", data.target);
        map.putMap("selection", selection);
        return map;
    }
}
