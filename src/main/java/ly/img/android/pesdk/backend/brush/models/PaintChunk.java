/*
 * Records one stroke as a flat list of x,y floats tied to the Brush it was drawn with, and tells
 * registered listeners when a point is added and when the stroke is finished. Points are appended
 * through addPoint until finish is called, and finish fires onFinished once. Parcelling keeps the
 * points, the brush and the finished flag, but the restored chunk starts with an empty listener
 * list.
 */
package ly.img.android.pesdk.backend.brush.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Arrays;

import ly.img.android.pesdk.utils.FloatList;
import ly.img.android.pesdk.utils.LockedList;

/** A brush stroke with specified points, that are mapped by a brush */
public final class PaintChunk implements Parcelable {
    public static final Creator<PaintChunk> CREATOR = new Creator<PaintChunk>() {
        @Override
        public PaintChunk createFromParcel(Parcel in) {
            return new PaintChunk(in);
        }

        @Override
        public PaintChunk[] newArray(int size) {
            return new PaintChunk[size];
        }
    };
    /**
     * Interleaved coordinates, so points.size is twice the number of points, and only the first
     * points.size entries of data are valid.
     */
    public final FloatList points;
    public final @NonNull
    Brush brush;
    public final ChunkListeners listeners;
    /**
     * Set once by finish and kept across parcelling; Painting.discardChunk refuses chunks that
     * have it set.
     */
    public boolean finished;

    /** @param brush brush that points should be mapped */
    public PaintChunk(@NonNull Brush brush) {
        this.brush = brush;
        this.points = new FloatList(); // Stores [x1, y1, x2, y2, x3, y3, ...]
        this.listeners = new ChunkListeners();
    }

    public PaintChunk(Parcel in) {
        // The float array is copied into a fresh FloatList and size is set to its full length, so
        // the restored list holds exactly the written points.
        FloatList points = new FloatList(0);
        float[] floats = in.createFloatArray();
        points.data = Arrays.copyOf(floats, floats.length);
        points.size = floats.length;
        this.points = points;
        this.brush = in.readParcelable(Brush.class.getClassLoader());
        this.finished = in.readByte() != 0;
        this.listeners = new ChunkListeners();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the used part of the backing array is written, so spare capacity is not parcelled.
        dest.writeFloatArray(Arrays.copyOf(points.data, points.size));
        dest.writeParcelable(brush, flags);
        dest.writeByte((byte) (finished ? 1 : 0));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PaintChunk that = (PaintChunk) o;

        if (this.points != null) {
            return this.points.equals(that.points);
        } else if (that.points != null) {
            return false;
        }
        return this.brush != null ? this.brush.equals(that.brush) : that.brush == null;

    }

    @Override
    public int hashCode() {
        int result = points != null ? points.data.hashCode() : 0;
        result = 31 * result + (brush != null ? brush.hashCode() : 0);
        return result;
    }

    @Override
    public void finalize(){
        if(listeners != null) {
            listeners.clear();
        }

    }

    public void addPoint(float x, float y) {
        // Room for two more floats is requested before both coordinates are written and size is
        // advanced by 2; listeners are told only after both values are stored.
        points.grow(points.size + 2);
        float[] data = points.data;
        data[points.size++] = x;
        data[points.size++] = y;
        for (PaintChunk.ChunkListener listener: listeners) {
            listener.onPointAdded();
        }
    }

    public void finish() {
        // The guard makes finish idempotent: a second call neither changes state nor notifies
        // listeners again.
        if (!finished) {
            finished = true;
            for (PaintChunk.ChunkListener listener: listeners) {
                listener.onFinished();
            }
        }
    }

    public interface ChunkListener {
        void onPointAdded();

        void onFinished();
    }

    public static final class ChunkListeners extends LockedList<PaintChunk.ChunkListener> { }

}
