/*
 * Holds the ordered chunks of a drawing, the chunk currently being drawn and a set of listeners
 * told about each change. A stroke runs startPaintChunk, then addPoint calls, then finishChunk or
 * discardChunk; addPoint throws until a chunk is started. The chunk list carries its own fair
 * lock, which is taken around adds, removes and copies. For undo history, the painting saves a
 * copy of the chunk list and, on revert, swaps those contents back in, sets a changed flag that
 * hasChanged reads once, and notifies listeners with onRevert.
 */
package ly.img.android.pesdk.backend.brush.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import io.sentry.android.core.SentryLogcatAdapter;
import ly.img.android.pesdk.backend.model.state.manager.StateSaver;
import ly.img.android.pesdk.utils.LockedList;

/** Wraps a list of brush chunks
 *
 * (A Chunk is a list of brush points and a brush object, this encapsulate the brush values inside
 * the chunk object, so if you change the brush later mid stroke the chunk keep its brush values
 * passed to.)
 */
public final class Painting implements Parcelable, StateSaver {
    public static final Creator<Painting> CREATOR = new Creator<Painting>() {
        @Override
        public Painting createFromParcel(Parcel in) {
            // Listeners are not parcelled, so a fresh empty set is made; chunks are read with the
            // PaintChunk class loader in the order writeToParcel wrote them.
            Painting painting = new Painting();
            ClassLoader classLoader = PaintChunk.class.getClassLoader();
            painting.listeners = new PaintingListeners();
            painting.chunks = new PaintingChunkList();
            in.readList(painting.chunks, classLoader);
            return painting;
        }

        @Override
        public Painting[] newArray(int size) {
            return new Painting[size];
        }
    };
    public Painting.PaintingChunkList chunks;
    /**
     * The chunk receiving points; it is null between strokes, which makes addPoint throw.
     */
    public PaintChunk currentChunk;
    public Painting.PaintingListeners listeners = new PaintingListeners();


    public Painting() {
        chunks = new PaintingChunkList();
    }

    @Override
    public Painting.PaintingChunkList createSaveState() {
        // A snapshot copy made under the source list's lock; it holds the same PaintChunk objects,
        // not copies of them.
        return new PaintingChunkList(chunks);
    }

    @Override
    public void revertState(Object state) {
        PaintingChunkList chunkList = (PaintingChunkList) state;
        // Replaces the contents in place, so anything holding this list keeps the same object.
        chunks.set(chunkList);
        // Raised before listeners run, so a hasChanged call made from a listener already sees
        // true.
        changed = true;
        for (Painting.PaintingListener listener: listeners) {
            listener.onRevert(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(chunks);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Painting painting = (Painting) o;
        if (this.chunks != null) {
            return this.chunks.equals(painting.chunks);
        } else return painting.chunks == null;
    }

    @Override
    public int hashCode() {
        return chunks != null ? chunks.hashCode() : 0;
    }

    public void addPoint(float x, float y) {
        if (currentChunk == null) {
            throw new IllegalStateException("You need to call #startPaintChunk(Brush),"
                                                    + " before you can add Points");
        }
        currentChunk.addPoint(x, y);
        // Each listener gets onChunkFinished after every added point, not only at the end of a
        // stroke.
        for (Painting.PaintingListener listener: listeners) {
            listener.onChunkFinished(this);
        }
    }

    //! Chunk managing

    public synchronized PaintChunk startPaintChunk(Brush brush) {
        // Any open chunk is finished first, and a debug message is logged when that happened.
        if (finishChunk()) {
            SentryLogcatAdapter.d("BRUSH", "Warning: old PaintChuck not finalized");
        }

        currentChunk = new PaintChunk(brush);
        chunks.lock();
        // The add runs under the list lock; listeners are called after the lock is released.
        try {
            chunks.add(currentChunk);
        } finally {
            chunks.unlock();
        }
        PaintChunk chunk = currentChunk;
        for (Painting.PaintingListener listener: listeners) {
            listener.onChunkStarted(this, chunk);
        }
        return currentChunk;
    }

    /**
     * Returns true only if a chunk was open; the chunk stays in the list, and its own listeners
     * get onFinished.
     */
    public boolean finishChunk() {
        if (currentChunk != null) {
            currentChunk.finish();
            currentChunk = null;
            return true;
        }
        return false;
    }

    public boolean discardChunk() {
        // Only short, unfinished chunks (at most 20 points) can be discarded
        if (currentChunk != null && !currentChunk.finished
                && currentChunk.points.size / 2 <= 20) {
            chunks.lock();
            try {
                chunks.remove(currentChunk);
            } finally {
                chunks.unlock();
            }
            PaintChunk chunk = currentChunk;
            // Each listener hears onChunkDiscarded and then onChunkFinished, in that order, before
            // currentChunk is cleared.
            for (Painting.PaintingListener listener: listeners) {
                listener.onChunkDiscarded(this, chunk);
                listener.onChunkFinished(this);
            }
        } else {
            return false;
        }
        currentChunk = null;
        return true;
    }

    public interface PaintingListener {
        void onChunkStarted(@NonNull Painting painting, PaintChunk chunk);

        void onChunkDiscarded(@NonNull Painting painting, PaintChunk chunk);

        void onChunkFinished(@NonNull Painting painting);

        void onRevert(@NonNull Painting painting);
    }

    public static class PaintingChunkList extends ArrayList<PaintChunk> {
        /**
         * A fair ReentrantLock, so waiting threads acquire it in arrival order; lock and unlock
         * return the list for chaining.
         */
        private final Lock locked = new ReentrantLock(true);

        public PaintingChunkList() {
            super();
        }

        public PaintingChunkList(PaintingChunkList paintingChunkList) {
            // lock() returns the source itself, so the source stays locked while the ArrayList
            // copy is taken and is released afterwards.
            super(paintingChunkList.lock());
            paintingChunkList.unlock();
        }

        public void set(PaintingChunkList paintingChunkList) {
            // Both lists are locked, this one first, while this list is cleared and refilled from
            // the other.
            this.lock();
            paintingChunkList.lock();
            try {
                this.clear();
                this.addAll(paintingChunkList);
            } finally {
                this.unlock();
                paintingChunkList.unlock();
            }
        }

        @Nullable
        public PaintChunk last() {
            int size = this.size();
            if (size > 0) {
                return this.get(size - 1);
            }
            return null;
        }

        public PaintingChunkList lock() {
            locked.lock();
            return this;
        }

        public PaintingChunkList unlock() {
            locked.unlock();
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            // Equal lists hold the very same PaintChunk objects in the same order; chunks are
            // compared by reference, not by equals.
            PaintingChunkList chunkList = (PaintingChunkList) o;
            chunkList.lock();
            this.lock();

            if (chunkList == this) {
                chunkList.unlock();
                this.unlock();
                return true;
            }

            if (chunkList.size() != this.size()) {
                chunkList.unlock();
                this.unlock();
                return false;
            }

            for (int i = 0; i < this.size(); i++) {
                if (chunkList.get(i) != this.get(i)) {
                    chunkList.unlock();
                    this.unlock();
                    return false;
                }
            }
            chunkList.unlock();
            this.unlock();

            return true;
        }
    }

    public static final class PaintingListeners extends LockedList<Painting.PaintingListener> { }

    /**
     * Set by revertState and cleared by hasChanged; volatile, so a write on one thread is seen by
     * reads on another.
     */
    private volatile boolean changed;

    /** Whether the chunks were replaced (history) since the last call; the paint layer then draws them again. */
    public boolean hasChanged() {
        // Read-and-clear: the first call after a revert returns true, and later calls return false
        // until the next revert.
        boolean result = changed;
        changed = false;
        return result;
    }

}
