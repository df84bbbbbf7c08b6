/*
 * Immutable width and height pair with value equality, a hash consistent with it, and a readable
 * string form.
 */
package com.rennevik.listeners;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Dimensions {
    public final double width;
    public final double height;

    public Dimensions(double d, double d2) {
        this.width = d;
        this.height = d2;
    }

    @Override
    public final boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Dimensions)) {
            return false;
        }
        Dimensions dimensions = (Dimensions) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, so Dimensions(0.0,
        // 1.0) does not equal Dimensions(-0.0, 1.0).
        return Double.compare(this.width, dimensions.width) == 0 && Double.compare(this.height, dimensions.height) == 0;
    }

    @Override
    public final int hashCode() {
        // Equals 31 * hash(width) + hash(height), built from the same two fields that equals
        // compares.
        return Double.hashCode(this.height) + (Double.hashCode(this.width) * 31);
    }

    @Override
    @NotNull
    public final String toString() {
        return "Dimensions(width=" + this.width + ", height=" + this.height + ")";
    }
}
