/*
 * Wraps an Android Matrix with pool bookkeeping and geometry helpers. Instances come from the
 * shared POOL through obtain() or obtainPermanent() and go back through recycle(), which sets the
 * recycled flag that reset() clears. getRotation() and isFlipped() map the two axis vectors in
 * DEFAULT_POINTS through the matrix into the scratch array fp and compare their angles;
 * calculateRotation() calls both under one lock. TransformationEvaluator blends two matrices value
 * by value into one permanent instance for animations.
 */
package ly.img.android.pesdk.backend.model.chunk;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import io.sentry.android.core.SentryLogcatAdapter;

import ly.img.android.pesdk.utils.DebugLog;

import org.jetbrains.annotations.Nullable;

/**
 * A recyclable matrix that is obtained from a shared pool.
 */
public final class Transformation2 extends Matrix implements RecyclableNode, Resettable {
    public static final RecyclerPool<Transformation2> POOL = new RecyclerPool<>(1000, new ItemFactory());

    @NonNull
    public static Transformation2 obtain() {
        return POOL.obtain();
    }

    @NonNull
    public static Transformation2 obtainPermanent() {
        // Marks the instance so that recycle() logs an error for it; the static EVALUATOR holds
        // such an instance for its whole life.
        Transformation2 transformation2 = obtain();
        transformation2.permanent = true;
        return transformation2;
    }

    /**
     * Two vectors of length 1000 from the origin, (0,0)->(1000,0) along x and (0,0)->(0,1000)
     * along y; mapping them shows where this matrix sends each axis.
     */
    public static final float[] DEFAULT_POINTS = new float[]{0, 0, 1000, 0, 0, 0, 0, 1000};
    public final static TransformationEvaluator EVALUATOR;


    /**
     * Set by recycle() so that a second call only logs, instead of handing the same instance to
     * POOL twice; reset() clears it.
     */
    public volatile boolean recycled = false;

    static {
        TransformationEvaluator transformationEvaluator = new TransformationEvaluator();
        transformationEvaluator.transformation = obtainPermanent();
        EVALUATOR = transformationEvaluator;

    }

    @Override
    public void reset() {
        recycled = false;
        super.reset();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void unlink() {

    }

    public boolean permanent = false;
    public Matrix polyMatrix = null;

    public Transformation2() {
    }

    @NonNull
    public Transformation2 copyInverted() {
        Transformation2 copy = Transformation2.obtain();
        // Stops if the pool hands back this very instance, since invert() would then write into
        // its own source.
        if (copy == this) {
            throw new RuntimeException("Transformation recycle error here: " + DebugLog.getCallerLocation(1)
                + "\n" + DebugLog.getCallerLocation(1));
        }
        invert(copy);
        return copy;
    }

    public final float[] f = new float[9];

    public void setPolyWithScale(float scale, float[] points1, float[] points2) {

        if (polyMatrix == null) {
            polyMatrix = new Matrix();
        }
        Matrix matrix = polyMatrix;

        matrix.reset();
        // With a point count of 1 the poly mapping is a pure translation that moves (points1[0],
        // points1[1]) onto (points2[0], points2[1]), and the scale below pivots on that target
        // point. Example: points1 (0,0), points2 (10,10) and scale 2 map (1,0) to (11,10), then to
        // (12,10).
        matrix.setPolyToPoly(points1, 0, points2, 0, 1);

        matrix.postScale(scale, scale, points2[0], points2[1]);
        matrix.postRotate(0f, points2[0], points2[1]);
        set(matrix);
    }


    public final float[] fp = new float[8];

    public final float[] point = {0f, 0f};

    public synchronized float getRotation() {
        // fp is shared scratch space, which is why this method is synchronized; isFlipped() writes
        // into the same array.
        System.arraycopy(DEFAULT_POINTS, 0, fp, 0, 8);
        mapPoints(fp);

        float dx1 = fp[2] - fp[0];
        float dy1 = fp[3] - fp[1];
        float dx2 = fp[6] - fp[4];
        float dy2 = fp[7] - fp[5];

        float angle1 = (float) Math.toDegrees(Math.atan2(dy1, dx1));
        // angle1 is the direction of the mapped x axis, and angle2 is the direction of the mapped
        // y axis minus 90, so the two agree for any pure rotation. Example: a 90 degree rotation
        // sends x to (0,1000), giving 90, and y to (-1000,0), giving 180-90=90.
        float angle2 = (float) Math.toDegrees(Math.atan2(dy2, dx2)) - 90f;


        if (angle1 < 0f) {
            angle1 += 360f;
        }
        if (angle2 < 0f) {
            angle2 += 360f;
        }

        // Axes more than 45 degrees apart mark a mirrored matrix, and the angle is then reported
        // as (360 - angle1) % 360. Example: scale(-1,1) gives angle1 180 and angle2 0, so the
        // result is 180.
        if (Math.abs(angle1 - angle2) > 45f) {
            return (360 - angle1) % 360;
        }
        return angle1;
    }

    public boolean isFlipped() {
        System.arraycopy(DEFAULT_POINTS, 0, fp, 0, 8);
        mapPoints(fp);

        float dx1 = fp[2] - fp[0];
        float dy1 = fp[3] - fp[1];
        float dx2 = fp[6] - fp[4];
        float dy2 = fp[7] - fp[5];

        float angle1 = (float) Math.toDegrees(Math.atan2(dy1, dx1));
        float angle2 = (float) Math.toDegrees(Math.atan2(dy2, dx2)) - 90f;

        if (angle1 < 0f) {
            angle1 += 360f;
        }
        if (angle2 < 0f) {
            angle2 += 360f;
        }


        return Math.abs(angle1 - angle2) > 45f;
    }

    public RecyclableNode parent = null;

    @Override
    public void setNext(@Nullable RecyclableNode next) {
        this.parent = next;
    }

    /**
     * Maps the rect in place: its center is mapped by this matrix and its size is scaled by the
     * mapped radius.
     *
     * @param rect the rect to map in place
     */
    /**
     * Maps the point (x, y) held in [point] in place and returns it.
     */
    public float[] mapPoint(float[] point) {
        mapPoints(point);
        return point;
    }

    /**
     * The result stays axis aligned: only the center is mapped, and mapRadius gives each side its
     * new length, so a rotation does not turn the rect. Example: scale 2 on (0,0,10,20) moves the
     * center (5,10) to (10,20) with half sizes 10 and 20, giving (0,0,20,40).
     */
    public void mapRectInPlace(RectF rect) {
        float[] xy = {rect.centerX(), rect.centerY(),};

        float w2 = mapRadius(rect.width()) / 2f;
        float h2 = mapRadius(rect.height()) / 2f;

        mapPoints(xy);

        float centerX = xy[0];
        float centerY = xy[1];
        rect.set(centerX - w2, centerY - h2, centerX + w2, centerY + h2);
    }

    public float calculateRotation(float withRotation) {
        // Holding the lock keeps isFlipped() and getRotation() from overlapping on fp. Example:
        // unflipped, with rotation 90 and withRotation 30, the result is 120; flipped, it is
        // (360-30)-90 = 240.
        synchronized (this) {
            if (isFlipped()) {
                return (360f - withRotation) - getRotation();
            }
            return withRotation + getRotation();
        }
    }

    /**
     * Returns the next node in the chain of recyclable objects.
     *
     * @return next node in the chain
     */
    @Nullable
    @Override
    public RecyclableNode getNext() {
        return parent;
    }

    @Override
    public void recycle() {
        if (permanent) {
            SentryLogcatAdapter.e("IllegalState",
                "recycle of a permanent Transformation is not allowed with recycle() " +
                    "use forcedRecycle() instead, " + DebugLog.getCallerLocation(1));
        }

        if (recycled) {
            SentryLogcatAdapter.e("IllegalState", "recycle twice " + DebugLog.getCallerLocation(1));
        } else {
            recycled = true;
            POOL.recycle(this);
        }
    }

    public static final class TransformationEvaluator implements TypeEvaluator {
        public Transformation2 transformation;


        @Override
        public Object evaluate(float fraction, Object m1, Object m2) {
            Transformation2 from = (Transformation2) m1;
            Transformation2 to = (Transformation2) m2;

            // Every call returns this same permanent instance and overwrites it, so a caller must
            // copy the result before the next evaluate(). The blended values are staged in to.f,
            // the scratch array of the target.
            Transformation2 transformation = this.transformation;

            float[] f1 = from.f;
            from.getValues(f1);

            float[] result = to.f;
            to.getValues(result);

            // Each of the nine matrix values is blended linearly, not as separate rotation and
            // scale. Example: fraction 0.25 between 0 and 4 gives 1.
            for (int i = 0, resultSize = result.length; i < resultSize; i++) {
                // LERP function
                result[i] = (1f - fraction) * f1[i] + result[i] * fraction;
            }

            transformation.setValues(result);
            return transformation;
        }
    }

}
