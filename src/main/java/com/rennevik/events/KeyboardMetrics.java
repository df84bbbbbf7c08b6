/*
 * An immutable snapshot of the focused input's layout, with every field set once in the
 * constructor.
 */
package com.rennevik.events;

/**
 * Layout of the focused input: its frame, its place on screen, its tag and its scroll view's tag.
 */
public final class KeyboardMetrics {
    public final double x;
    public final double y;
    public final double width;
    public final double height;
    public final double absoluteX;
    public final double absoluteY;
    /**
     * Both are view tags: target is the input's own tag, and parentScrollViewTarget is the tag of
     * the scroll view around it.
     */
    public final int target;
    public final int parentScrollViewTarget;

    public KeyboardMetrics(double x, double y, double width, double height, double absoluteX,
            double absoluteY, int target, int parentScrollViewTarget) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.absoluteX = absoluteX;
        this.absoluteY = absoluteY;
        this.target = target;
        this.parentScrollViewTarget = parentScrollViewTarget;
    }
}
