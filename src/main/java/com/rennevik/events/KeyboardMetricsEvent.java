/*
 * An immutable value that KeyboardEventWrapper reads to build its selection payload; nothing in it
 * changes after construction.
 */
package com.rennevik.events;

/**
 * Selection of the focused input: the tag, the start and end caret points and offsets.
 */
public final class KeyboardMetricsEvent {
    public final int target;
    public final double startX;
    public final double startY;
    public final double endX;
    public final double endY;
    /**
     * Character offsets in the input's text; equal values mean a bare caret with no range
     * selected.
     */
    public final int start;
    public final int end;

    public KeyboardMetricsEvent(int target, double startX, double startY, double endX, double endY,
            int start, int end) {
        this.target = target;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.start = start;
        this.end = end;
    }
}
