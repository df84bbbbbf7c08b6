/*
 * Stores x/y float pairs in one flat, growing array: add reserves room through grow and appends a
 * pair, and read copies the pair at a given pair index into a caller's array. size counts floats
 * written, so each add raises it by two.
 */
package ly.img.android.pesdk.utils;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * A list with internal growing cache. It stores the content in floats.
 * This list allows a hard code lower bound to prevent overhead.
 */
public final class FloatList {
    /**
     * Shared zero-length sentinel; grow checks it by identity to tell that nothing has been
     * allocated yet.
     */
    public static final float[] EMPTY = new float[0];
    public transient float[] data;
    public int size;

    public FloatList() {
        data = EMPTY;
    }

    /**
     * Preallocates room for the given number of floats.
     */
    public FloatList(int capacity) {
        data = new float[capacity];
    }

    public final void add(@NonNull float[] point) {
        grow(size + 2);
        data[size++] = point[0];
        data[size++] = point[1];
    }

    public final void grow(int minCapacity) {
        // overflow-conscious code
        if (data == EMPTY) {
            // The first real allocation reserves at least 1000 floats, so early adds do not regrow
            // one step at a time.
            minCapacity = Math.max(1000, minCapacity);
        }

        if (minCapacity - data.length > 0) {
            int oldCapacity = data.length;
            // Grows by half the current length: at 1500 floats needing 1502, the new length is
            // 2250; if that is still short, the requested size is used.
            int newCapacity = oldCapacity + (oldCapacity >> 1);
            if (newCapacity - minCapacity < 0)
                newCapacity = minCapacity;
            if (newCapacity - (Integer.MAX_VALUE - 8) > 0) {
                if (minCapacity < 0) // overflow
                    throw new OutOfMemoryError();
                else if (minCapacity > Integer.MAX_VALUE - 8) {
                    newCapacity = Integer.MAX_VALUE;
                } else {
                    newCapacity = Integer.MAX_VALUE - 8;
                }
            }
            data = Arrays.copyOf(data, newCapacity);
        }
    }

    public final void read(int pos, float[] cache) {
        if (pos >= size) {
            throw new IndexOutOfBoundsException("Index: " + pos + ", Size: " + size);
        }
        pos *= 2;
        cache[0] = data[pos];
        cache[1] = data[pos + 1];
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FloatList)) {
            return false;
        }

        FloatList other = (FloatList) o;
        // Compares only the first size floats of each array, so spare capacity does not affect
        // equality.
        return size == other.size && java.util.Arrays.equals(java.util.Arrays.copyOf(data, size), java.util.Arrays.copyOf(other.data, other.size));
    }

    @Override
    public final int hashCode() {
        return data.hashCode();
    }
}
