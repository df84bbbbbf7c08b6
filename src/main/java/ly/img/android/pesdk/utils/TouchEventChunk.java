package ly.img.android.pesdk.utils;

import android.graphics.Matrix;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.chunk.RecyclableNode;
import ly.img.android.pesdk.backend.model.chunk.Transformation2;

/**
 * This class is used for holding and pooling a single or multipoint touch event.
 * Additional the class can compute on request the difference between the current and the last
 * event (see {@link #obtainDiff()}).
 */
public final class TouchEventChunk implements RecyclableNode {
    /**
     * Holds at most six chunks for reuse; chunks recycled while the pool is full are dropped.
     */
    public static final TouchEventChunk[] POOL = new TouchEventChunk[6];
    public static final Matrix IDENTITY = new Matrix();
    /**
     * Milliseconds: a down and the following up must fall within this time to count as a tap.
     */
    private static final int TAP_TIME = 200;
    /**
     * Largest pointer distance change between down and up that still counts as a tap.
     */
    private static final float TAP_DIFF = 15;
    public static long lastTapTime = 0;
    /**
     * Static, so the tap state is shared by all chunks and kept from one event to the next.
     */
    public static boolean tapPending = false;
    public static boolean previousTapPending = false;
    public static boolean tapCandidate = false;

    /**
     * Static calculators keep the previous pointers between events; the single touch and multi
     * touch streams each keep their own history.
     */
    @NonNull
    public final static DiffCalculator singleTouch = new DiffCalculator();
    @NonNull
    public final static DiffCalculator multiTouch = new DiffCalculator();
    public RecyclableNode parentChunk;
    public Transformation2 transform;
    public MotionEvent event;
    public boolean recycled;
    public boolean isMultiTouch;
    public TouchEventChunk parentEvent;
    @Nullable
    public float[] mappedPoint;
    public boolean needsReset;

    /**
     * Smooth the given values and save the history inside the {@code previous} array.
     *
     * @return The smoothed values, it may use {@code previous} as output array.
     */
    public static float[] smoothValues(float[] currentValue, float[] previous) {
        // Without matching history the current values are returned unchanged and no history is
        // started.
        if (previous == null || previous.length != currentValue.length) {
            return currentValue;
        } else {
            for (int i = 0; i < currentValue.length; i++) {
                // Moves the last value a tenth of the way towards the current value
                previous[i] = (currentValue[i] - previous[i]) * 0.1f + previous[i];
            }
            return previous;
        }
    }

    /**
     * Return a new touch event chunk initialized to the given touch event.
     *
     * @param event        The touch event which should be pooled
     * @param transform    The transformation which reflects the current border around valid touching
     *                     area, e.g. the position of the image.
     * @param isMultiTouch true if this chunk uses the multi touch calculator
     * @return The new pooled TouchEventChunk
     */
    public static TouchEventChunk obtain(MotionEvent event, Matrix transform, boolean isMultiTouch) {
        TouchEventChunk instance;
        // Taken entries are cleared from the pool even when they are not recycled, so an instance
        // still in use is never returned twice.
        synchronized (POOL) {
            for (int i = 0; i < POOL.length; i++) {
                instance = POOL[i];
                if (instance != null) {
                    POOL[i] = null;
                    if (instance.recycled) {
                        instance.init(event, transform, isMultiTouch);
                        return instance;
                    }
                }
            }
        }

        // An empty pool, or no recycled entry in it, falls back to a new instance.
        instance = new TouchEventChunk();
        instance.isMultiTouch = false;
        instance.parentChunk = null;

        instance.init(event, transform, isMultiTouch);
        return instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setNext(@Nullable RecyclableNode parentChunk) {
        this.parentChunk = parentChunk;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public final RecyclableNode getNext() {
        return parentChunk;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void unlink() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void recycle() {
        // Guard against double recycling, which could place the same chunk into the pool twice.
        if (recycled) {
            return;
        }
        recycled = true;

        // A single touch chunk owns the multi touch parent it created in init, so that parent is
        // recycled with it.
        if (parentEvent != null) {
            parentEvent.recycle();
        }

        synchronized (POOL) {
            for (int i = 0; i < POOL.length; i++) {
                if (POOL[i] == null) {
                    POOL[i] = this;
                    break;
                }
            }
        }
    }

    /**
     * Returns the first pointer position mapped with the given {@link #transform}.
     */
    public final float[] mapTouchPosition() {
        float[] newPoint = new float[]{
                this.event.getX(0),
                this.event.getY(0)
        };
        // Mapped in place, so the returned array holds transformed coordinates rather than the raw
        // values.
        transform.mapPoints(newPoint);
        return newPoint;
    }

    /**
     * Returns true if the last action up event was recognized as a tap.
     * Non multi touch chunks ask their parent chunk.
     */
    public final boolean isTapOnly() {
        if (isMultiTouch) {
            return tapPending;
        } else {
            // Single touch chunks defer to their multi touch parent, which is where the tap state
            // is kept.
            return parentEvent.isTapOnly();
        }
    }

    /**
     * Returns true if the action of the event, without the pointer index, is {@link MotionEvent#ACTION_UP}.
     */
    public final boolean isActionUp() {
        // The mask removes the pointer index bits, so an up of any pointer compares equal.
        return (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;
    }

    /**
     * Checks if the first pointer of the touch event is inside the given {@link MultiRect}.
     *
     * @param toTest    The Rect to test against
     * @param transform The transformation which is used to transform the touch event.
     * @return true if the rect contains the touch position
     */
    public final boolean containsTouch(@NonNull MultiRect toTest, @Nullable Transformation2 transform) {
        // A pooled vector; the finally block returns it to the pool even if the contains check
        // throws.
        TransformedVector vector = TransformedVector.Companion.obtain();
        try {
            // The event position is set as the destination, and the matching source position is
            // tested against the rect.
            vector.setTransformationScaled(transform, 1, 1);
            vector.setDestination(event.getX(0), event.getY(0), 0, 0);

            return toTest.contains(vector.getSourcePositionX(), vector.getSourcePositionY());
        } finally {
            vector.recycle();
        }

    }

    /**
     * Computes the difference between the current and the last event.
     */
    @NonNull
    public final TransformDiff obtainDiff() {
        if (isMultiTouch) {
            return multiTouch.computeDiff(this);
        }
        return singleTouch.computeDiff(this);
    }

    /**
     * Clears the smoothing history and takes the pointers of this event as the new start.
     */
    public final void resetPointers() {
        if (isMultiTouch) {
            // Dropping the smoothing history makes the next diff start again from the raw values.
            DiffCalculator.scratchB = null;
            multiTouch.updatePointers(this);
            needsReset = true;
            return;
        }
        DiffCalculator.scratchA = null;
        singleTouch.updatePointers(this);
        needsReset = true;
    }

    /**
     * Initializes this chunk with the given event and updates the tap detection.
     */
    public final void init(MotionEvent event, Matrix matrix, boolean isMultiTouch) {
        recycled = false;
        needsReset = false;
        mappedPoint = null;
        this.isMultiTouch = isMultiTouch;
        if (isMultiTouch) {
            // A multi touch chunk is its own parent; a single touch chunk obtains a separate multi
            // touch chunk, so the tap state always goes through a multi touch calculator.
            parentEvent = this;
        } else {
            parentEvent = obtain(event, IDENTITY, true);
        }
        this.event = event;
        // The transformation is kept across reuse from the pool and only overwritten, not
        // allocated again.
        if (transform == null) {
            transform = Transformation2.obtainPermanent();
        }
        transform.set(matrix);
        // Computed before the down branch resets the pointers, so it compares against the previous
        // event.
        TransformDiff diff = obtainDiff();
        long timeSinceLastDown = System.currentTimeMillis() - lastTapTime;
        int action = this.event.getAction() & MotionEvent.ACTION_MASK;
        if (action != MotionEvent.ACTION_DOWN) {
            // An up counts as a tap only on the multi touch stream, when it comes quickly after
            // the down and the distance changed little.
            if (action == MotionEvent.ACTION_UP && isMultiTouch && timeSinceLastDown < TAP_TIME
                    && diff.distanceDiff < TAP_DIFF) {
                tapPending = true;
                previousTapPending = tapCandidate;
            }
        } else {
            if (isMultiTouch) {
                // tapCandidate is true only when a down follows a completed tap that was not
                // itself the second tap of a pair.
                tapCandidate = tapPending && !previousTapPending && timeSinceLastDown < TAP_TIME
                        && diff.distanceDiff < TAP_DIFF;
            }
            tapPending = false;
            previousTapPending = false;
            resetPointers();
            // Down time is stored after the diff, so the tap timing is measured from this down
            // onward.
            lastTapTime = System.currentTimeMillis();
        }
        diff.recycle();
        if (this.event.getPointerCount() != 1) {
            // Zeroing the time makes any later timing check fail, so gestures with several
            // pointers never become taps.
            lastTapTime = 0;
        }
        DiffCalculator calculator;
        if (isMultiTouch) {
            calculator = multiTouch;
        } else {
            calculator = singleTouch;
        }
        // A change in pointer count, other than on an up, resets the history so the diff never
        // mixes old and new pointers.
        if ((!calculator.singlePointer ? calculator.pointers.length : 1) != this.event.getPointerCount()
                && !isActionUp()) {
            resetPointers();
        }
    }

    /**
     * Sets the second pointer from a point given in transformed coordinates,
     * mapped back with the inverted {@link #transform}.
     */
    public final void setMappedPoint(float x, float y) {
        mappedPoint = new float[]{x, y};
        Transformation2 inverted = transform.copyInverted();
        // Maps the point back into raw event coordinates so it can be stored alongside the event
        // pointers.
        inverted.mapPoints(mappedPoint);
        inverted.recycle();
        // A reset requested earlier is done again here, so the history now also takes in the
        // mapped point.
        if (needsReset) {
            resetPointers();
        }
    }

    /**
     * This helper class is used to combine touching related values and it is pooled too.
     *
     * @see TouchEventChunk#obtainDiff()
     */
    public final static class TransformDiff implements RecyclableNode {
        /**
         * Holds at most twenty diffs; further recycled diffs are not kept.
         */
        public final static TransformDiff[] POOL = new TransformDiff[20];

        public volatile boolean recycled;
        public RecyclableNode source;
        public float distance;
        public float distanceDiff;
        public float angleDiff;
        public float xDiff;
        public float yDiff;
        public float scale;
        public float currentX;
        public float currentY;
        public float startX;
        public float startY;
        public float prevX;
        public float prevY;

        @SuppressWarnings("checkstyle:ParameterNumber")
        static TransformDiff obtain(
                float distance,
                float distanceDiff,
                float angleDiff,
                float xDiff,
                float yDiff,
                float scale,
                float currentX,
                float currentY,
                float startX,
                float startY,
                float prevX,
                float prevY) {
            TransformDiff instance;
            synchronized (POOL) {
                for (int i = 0; i < POOL.length; i++) {
                    instance = POOL[i];
                    if (instance != null) {
                        POOL[i] = null;
                        if (instance.recycled) {
                            // The fields are reset while the pool lock is held, so the instance is
                            // marked in use before any other thread can see it.
                            instance.recycled = false;

                            instance.distance = distance;
                            instance.distanceDiff = distanceDiff;
                            instance.angleDiff = angleDiff;
                            instance.xDiff = xDiff;
                            instance.yDiff = yDiff;
                            instance.scale = scale;
                            instance.currentX = currentX;
                            instance.currentY = currentY;
                            instance.startX = startX;
                            instance.startY = startY;
                            instance.prevX = prevX;
                            instance.prevY = prevY;

                            return instance;
                        }
                    }
                }
            }

            instance = new TransformDiff();
            instance.recycled = false;
            instance.source = null;

            instance.distance = distance;
            instance.distanceDiff = distanceDiff;
            instance.angleDiff = angleDiff;
            instance.xDiff = xDiff;
            instance.yDiff = yDiff;
            instance.scale = scale;
            instance.currentX = currentX;
            instance.currentY = currentY;
            instance.startX = startX;
            instance.startY = startY;
            instance.prevX = prevX;
            instance.prevY = prevY;
            return instance;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void setNext(@Nullable RecyclableNode source) {
            this.source = source;
        }

        /**
         * {@inheritDoc}
         */
        @Nullable
        @Override
        public final RecyclableNode getNext() {
            return source;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void unlink() {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void recycle() {
            if (recycled) {
                return;
            }

            recycled = true;

            synchronized (POOL) {
                for (int i = 0; i < POOL.length; i++) {
                    if (POOL[i] == null) {
                        POOL[i] = this;
                        break;
                    }
                }
            }
        }

        @Override
        public final String toString() {
            return "TransformDiff{" + "isRecycled=" + recycled + ", distanceDiff=" + distanceDiff + ", angleDiff=" + angleDiff + ", xDiff=" + xDiff + ", yDiff=" + yDiff + ", scale=" + scale
                    + ", currentX=" + currentX + ", currentY=" + currentY + ", startX=" + startX + ", startY=" + startY + '}';
        }
    }

    /**
     * This class is used to calculate the difference between two consecutive pointers and
     * combine all the data into {@link TransformDiff}.
     */
    public static final class DiffCalculator {
        public static float[] scratchA;
        public static float[] scratchB;
        public final Transformation2 transform;
        public DiffCalculator previous;
        public boolean singlePointer = false;
        public float[][] pointers = new float[1][2];

        /**
         * Basic constructor for a DiffCalculator with a single empty pointer.
         */
        public DiffCalculator() {
            transform = Transformation2.obtainPermanent();
        }

        /**
         * Computes the difference between the last and the pending touch event.
         *
         * @param event The event to add.
         * @return The computed {@link TransformDiff}
         */
        @NonNull
        public final TransformDiff computeDiff(@NonNull TouchEventChunk event) {
            DiffCalculator p = previous;
            // On the first call the previous state equals the current one, so every difference
            // starts at zero.
            if (p == null) {
                // In case we do not have any previous event we generate one of this new event.
                p = new DiffCalculator();
                p.updatePointers(event);
                previous = p;
            } else {
                // If the pointer count is not the same as the previous event we do nothing.
                if (event.event.getPointerCount() == (p.singlePointer ? 1 : p.pointers.length)) {
                    p.updatePointers(event);
                }
            }

            transform.set(event.transform);

            // Compute the center and the distance between latest and previous pointers.
            float[] center = computeCenter();
            float[] previousCenter = p.computeCenter();

            // Previous distance minus current distance: pinching in gives a positive value.
            float distanceDiff = p.computeDistance() - computeDistance();
            float angleDiff = p.computeAngle(transform) - computeAngle(transform);

            // Map the points and radius back to valid image or bitmap positions.
            transform.mapPoints(previousCenter);
            transform.mapPoints(center);
            // The value returned by mapRadius is not stored, so distanceDiff stays in raw units.
            transform.mapRadius(distanceDiff);

            float[] smoothValues = new float[]{
                    p.computeDistance(), // Do not map the initial value
                    distanceDiff,
                    p.computeDistance() / computeDistance()
            };

            // Only unmapped pointer sets are smoothed, and each stream uses its own static history
            // array.
            if (!singlePointer) {
                if (event.isMultiTouch) {
                    scratchB = smoothValues(smoothValues, scratchB);
                    smoothValues = scratchB;
                } else {
                    scratchA = smoothValues(smoothValues, scratchA);
                    smoothValues = scratchA;
                }
            }

            float previousXBmp = Float.NaN;
            // NaN marks that no second pointer is present in the previous state.
            if (p.pointers.length > 1) {
                if (p.singlePointer) {
                    previousXBmp = p.pointers[0][0];
                } else {
                    previousXBmp = p.pointers[1][0];
                }
            }

            float previousYBmp = Float.NaN;
            if (p.pointers.length > 1) {
                if (p.singlePointer) {
                    previousYBmp = p.pointers[0][1];
                } else {
                    previousYBmp = p.pointers[1][1];
                }
            }

            return TransformDiff.obtain(
                    smoothValues[0],
                    smoothValues[1],
                    angleDiff,
                    previousCenter[0] - center[0],
                    previousCenter[1] - center[1],
                    smoothValues[2],
                    previousCenter[0],
                    previousCenter[1],
                    center[0],
                    center[1],
                    previousXBmp,
                    previousYBmp
            );
        }

        /**
         * Computes the angle of the two pointers in context of the given transform.
         * If it is a single point it will result in {@code 0}.
         */
        public final float computeAngle(Matrix staticTransform) {
            // Only exactly two pointers produce an angle; any other count returns 0.
            if (pointers.length == 2) {
                float[] pointer0 = pointers[0];
                float[] pointer1 = pointers[1];
                float[] points = new float[]{
                        pointer0[0],
                        pointer0[1],
                        pointer1[0],
                        pointer1[1]
                };
                staticTransform.mapPoints(points);
                float yDiffAll = points[1] - points[3];
                float xDiffAll = points[0] - points[2];

                float angle = (float) Math.toDegrees(Math.atan2(yDiffAll, xDiffAll));
                if (angle < 0.0f) {
                    // Maps the atan2 range of -180 to 180 into 0 to 360 degrees.
                    angle += 360.0f;
                }
                return angle;
            } else {
                return 0;
            }
        }

        /**
         * Computes the center of the pointers.
         */
        public final float[] computeCenter() {
            if (singlePointer) {
                // With a mapped point, the center is the mapped point itself and not the midpoint
                // of the pointers.
                float[] pointer = pointers[1];
                return new float[]{pointer[0], pointer[1]};
            } else if (pointers.length == 2) {
                float[] pointer0 = pointers[0];
                float[] pointer1 = pointers[1];
                return new float[]{
                        (pointer0[0] + pointer1[0]) * 0.5f,
                        (pointer0[1] + pointer1[1]) * 0.5f
                };
            } else {
                float[] pointer = pointers[0];
                return new float[]{pointer[0], pointer[1]};
            }
        }

        /**
         * Computes the distance between the two pointers. If it is a single point it will result in 1.
         */
        public final float computeDistance() {
            if (pointers.length == 2) {
                float[] pointer0 = pointers[0];
                float[] pointer1 = pointers[1];
                float xDiff = pointer0[0] - pointer1[0];
                float yDiff = pointer0[1] - pointer1[1];
                // Never less than 1, so dividing by this distance for the scale cannot divide by
                // zero.
                return Math.max((float) Math.sqrt(xDiff * xDiff + yDiff * yDiff), 1);
            } else {
                return 1;
            }
        }

        /**
         * Updates the internal pointer array with the new touch coordinates.
         *
         * @param event The touch event chunk to cache from
         */
        public final void updatePointers(@NonNull TouchEventChunk event) {
            // The previous calculator is updated first, so the whole chain takes in the same
            // event.
            if (previous != null) {
                previous.updatePointers(event);
            }

            singlePointer = event.mappedPoint != null;
            // With a mapped point there are always two slots: the first event pointer, then the
            // mapped point.
            pointers = new float[singlePointer ? 2 : event.event.getPointerCount()][];
            int pointerCount = Math.min(event.event.getPointerCount(), pointers.length);

            for (int i = 0; i < pointerCount; i++) {
                float[] pointer = pointers[i];
                if (pointer == null) {
                    pointer = new float[2];
                    pointers[i] = pointer;
                }
                pointer[0] = event.event.getX(i);
                pointer[1] = event.event.getY(i);
            }
            if (singlePointer) {
                // The second pointer is the explicitly set point.
                pointers[1] = new float[]{
                        event.mappedPoint[0],
                        event.mappedPoint[1]
                };
            }
        }
    }
}
