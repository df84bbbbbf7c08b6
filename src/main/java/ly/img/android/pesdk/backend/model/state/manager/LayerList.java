/*
 * Lets a layer list be walked by iterators drawn from a shared static pool of 1000 slots rather
 * than by a new object per loop. iterator() defers to obtainIterator(), which takes the first
 * parked iterator under the pool lock and points it at this list, or builds a fresh one when none
 * is parked. Each iterator captures size() when it is obtained, and a fresh one parks itself in
 * the pool once hasNext() runs out.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;

public final class LayerList extends ArrayList<AbsLayerSettings> {
    public LayerList(LayerListSettings layerListSettings) {
    }

    @NonNull
    @Override
    public Iterator<AbsLayerSettings> iterator() {
        return obtainIterator();
    }

    // Finished iterators, handed out again by obtainIterator()
    public final static PooledIterator[] pool = new PooledIterator[1000];

    public PooledIterator obtainIterator() {
        // Each slot is cleared under the lock before its flag is read, so two callers never get
        // the same parked iterator.
        synchronized (pool) {
            for (int i = 0; i < 1000; i++) {
                PooledIterator pooledIterator = pool[i];
                if (pooledIterator != null) {
                    pool[i] = null;
                    if (pooledIterator.pooled) {
                        pooledIterator.list = this;
                        pooledIterator.size = size();
                        pooledIterator.index = 0;
                        return pooledIterator;
                    }
                }
            }
        }
        PooledIterator i = new PooledIterator();
        i.pooled = false;
        i.list = this;
        i.size = size();
        i.index = 0;
        return i;
    }

    public final static class PooledIterator implements Iterator {
        public volatile boolean pooled;
        public LayerList list;
        public int size = 0;
        public int index = 0;

        @Override
        public final boolean hasNext() {
            // Compares against the size captured when the iterator was obtained, so the list must
            // not shrink during the walk or list.get throws; with all 1000 slots full, an
            // exhausted iterator is simply dropped.
            if (index < size) {
                return true;
            } else if (!pooled) {
                synchronized (pool) {
                    pooled = true;
                    list = null;
                    for (int i = 0; i < 1000; i++) {
                        if (pool[i] == null) {
                            pool[i] = PooledIterator.this;
                            return false;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public final Object next() {
            return list != null ? list.get(index++) : null;
        }
    }

    public int topLayerIndex() {
        // Gives -1 for an empty list.
        return size() - 1;
    }
}
