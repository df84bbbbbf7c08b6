// Stand-in for React Native's Event: a view event for JS, addressed by surface and view tag.
package com.facebook.react.uimanager.events;

import androidx.annotation.Nullable;
import com.facebook.react.bridge.WritableMap;

public abstract class Event<T extends Event> {
    private final int surfaceId;
    private final int viewTag;

    protected Event(int surfaceId, int viewTag) {
        this.surfaceId = surfaceId;
        this.viewTag = viewTag;
    }

    public final int getSurfaceId() {
        return surfaceId;
    }

    public final int getViewTag() {
        return viewTag;
    }

    public abstract String getEventName();

    @Nullable
    protected WritableMap getEventData() {
        return null;
    }

    /** Whether a later event of the same name and view may replace this one before it is sent. */
    public boolean canCoalesce() {
        return true;
    }

    /** Hands the event to JS, as the old architecture does. */
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(viewTag, getEventName(), getEventData());
    }
}
