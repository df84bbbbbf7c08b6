/*
 * Guards an ArrayList with one fair lock: moveToEnd and clear hold it around each change, while
 * iteration takes it in iterator() and releases it only when hasNext returns false, so every loop
 * must run to the end.
 */
package ly.img.android.pesdk.utils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

public class LockedList<E> implements Iterable<E> {
    public final ReentrantLock lock = new ReentrantLock(true);
    /**
     * One cursor serves every iteration; iterator() rewinds it to index 0.
     */
    public final Cursor2 cursor = new Cursor2();
    public final ArrayList<E> items = new ArrayList<>();

    /**
     * Removes the first equal entry, if any, and appends the item, so a missing item is simply
     * added.
     */
    public final void moveToEnd(E item) {
        lock.lock();
        items.remove(item);
        items.add(item);
        lock.unlock();
    }

    public final void clear() {
        lock.lock();
        items.clear();
        lock.unlock();
    }

    /**
     * Returns an iterator over elements of type {@code T}.
     * The list stays locked until the iteration has reached its end.
     *
     * @return an Iterator.
     */
    @NonNull
    @Override
    public final Iterator<E> iterator() {
        lock.lock();
        cursor.index = 0;
        return cursor;
    }

    public final class Cursor2 implements Iterator<E> {
        public int index = 0;

        @Override
        public final boolean hasNext() {
            if (items.size() > index) {
                return true;
            } else {
                lock.unlock();
                return false;
            }
        }

        @Override
        public final E next() {
            return items.get(index++);
        }
    }
}
