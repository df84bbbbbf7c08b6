/*
 * A React Native view event for one step of the keyboard's movement, addressed by surface and view
 * id. It carries the keyboard height, a progress value, a duration and the focused input's tag.
 * Start and end steps always reach JS, while move steps may be merged. The enum constant's name is
 * the event name itself.
 */
package com.rennevik.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

/**
 * A step of the keyboard's movement (start, move, end) sent to the keyboard view.
 */
public final class KeyboardTransitionEvent extends Event<KeyboardTransitionEvent> {
    /**
     * getEventName sends these constant names as they are, so renaming one changes the event name
     * JS must listen for.
     */
    public enum EventName {
        topKeyboardMoveStart,
        topKeyboardMove,
        topKeyboardMoveEnd
    }

    /**
     * Short aliases for callers; each points at the same enum value as the constant it names.
     */
    public static final EventName EVENT_START = EventName.topKeyboardMoveStart;
    public static final EventName EVENT_MOVE = EventName.topKeyboardMove;
    public static final EventName EVENT_END = EventName.topKeyboardMoveEnd;

    private final EventName eventName;
    private final double height;
    private final double progress;
    private final int duration;
    private final int target;

    public KeyboardTransitionEvent(int surfaceId, int viewId, EventName eventName, double height,
            double progress, int duration, int target) {
        super(surfaceId, viewId);
        this.eventName = eventName;
        this.height = height;
        this.progress = progress;
        this.duration = duration;
        this.target = target;
    }

    @Override
    public String getEventName() {
        return eventName.name();
    }

    // Start and end must both reach JS, so only move events may replace each other.
    @Override
    public boolean canCoalesce() {
        return eventName == EventName.topKeyboardMove;
    }

    @Override
    protected WritableMap getEventData() {
        // Sends flat keys. KeyboardState passes a progress of 1.0 when shown or 0.0 when hidden,
        // and a duration of 0.
        WritableMap map = Arguments.createMap();
        map.putDouble("progress", progress);
        map.putDouble("height", height);
        map.putInt("duration", duration);
        map.putInt("target", target);
        return map;
    }
}
