package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcelable;

import com.fullstory.FS;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ParcelableHolder is a class that holds any kind of data type that inherits {@link Parcelable}
 * To create an {@link ParcelableHolder} use {@link ParcelableHolder.Pool#obtain()}
 */
public final class ParcelableHolder implements RecyclableNode {

    /**
     * Holders are pooled; obtain them from this pool rather than by constructor.
     */
    @NotNull
    public static final Pool pool = new Pool(10000, ParcelableHolder::new);
    @NotNull
    public RecyclableNode self = this;
    @Nullable
    public Parcelable payload;
    @Nullable
    public RecyclableNode next;

    /**
     * Clears the payload and resets the self reference.
     */
    @Override
    public void unlink() {
        payload = null;
        this.self = this;
    }

    /**
     * Set the next node in the chain.
     *
     * @param nextNode the next node
     */
    @Override
    public void setNext(@Nullable RecyclableNode nextNode) {
        next = nextNode;
    }

    /**
     * @return the next node in the chain
     */
    @Nullable
    @Override
    public RecyclableNode getNext() {
        return next;
    }

    /**
     * Returns this {@link ParcelableHolder} back to its Pool.
     */
    @Override
    public final void recycle() {
        // A Rect or Bitmap payload is recycled along with the holder, so nobody else may still use
        // it.
        if(payload != null) {
            if(payload instanceof Rect) {
                RectRecycler.recycle((Rect) payload);
            } else if (payload instanceof Bitmap) {
                FS.bitmap_recycle((Bitmap) payload);
            }
        }
        // Cleared before pooling so the pooled holder keeps no reference to the payload.
        payload = null;
        pool.recycle(this);
    }

    public static final class Pool extends RecyclerPool<ParcelableHolder> {
        public Pool(int cap, Function0<? extends ParcelableHolder> factory) {
            super(cap, factory);
        }
    }
}
