package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import io.sentry.android.core.SentryLogcatAdapter;

import ly.img.android.pesdk.backend.model.constant.RectEdge;
import ly.img.android.pesdk.utils.DebugLog;
import ly.img.android.pesdk.utils.MathUtils;

import org.jetbrains.annotations.Nullable;

/**
 * A rectangle class that implements constraints for position and size.
 */
public final class MultiRect extends RectF implements RecyclableNode, Resettable {

    /**
     * Instances are shared through this pool, so a rect must not be used after recycle() has
     * returned it.
     */
    public static final RecyclerPool<MultiRect> pool = new RecyclerPool<>(2000, new MultiRectFactory());
    public static final Parcelable.Creator<MultiRect> CREATOR = new Parcelable.Creator<MultiRect>() {
        @Override
        public MultiRect createFromParcel(Parcel in) {
            MultiRect rect = new MultiRect();
            rect.readFromParcel(in);
            return rect;
        }

        @Override
        public MultiRect[] newArray(int size) {
            return new MultiRect[size];
        }
    };
    /**
     * Smallest width or height kept by applyConstraints when keepAspect is set; Float.MIN_VALUE
     * makes it a no-op by default.
     */
    public float minSize;
    /**
     * Clamp bounds to Width and Height
     */
    public boolean clampToBounds = false;
    /**
     * bounds to clamp this rect
     */
    public final RectF bounds = new RectF();
    /**
     * Permanent rects are refused by recycle() and stay out of the pool.
     */
    public boolean permanent = false;
    public boolean keepAspect = false;
    /**
     * When non-null, applyConstraints forces width / height to this value, shrinking the longer
     * side around the center.
     */
    public Double aspectRatio = null;
    public volatile boolean recycled = false;
    public RecyclableNode next = null;

    /**
     * Constructs a new {@link MultiRect}
     */
    public MultiRect() {
        // Float.MIN_VALUE is the smallest positive float, not the most negative one, so no real
        // size is raised by it.
        minSize = Float.MIN_VALUE;
    }

    /**
     * Get a new instance of a {@link MultiRect}
     *
     * @return a new or cached instance
     */
    @NonNull
    public static MultiRect obtain() {
        return pool.obtain();
    }

    /**
     * Get a new instance of a {@link MultiRect}
     *
     * @param left   the left side
     * @param top    the top side
     * @param right  the right side
     * @param bottom the bottom
     * @return a new or cached instance with always the same values as parameters
     */
    @NonNull
    public static MultiRect obtainWithBounds(float left, float top, float right, float bottom) {
        MultiRect rect = MultiRect.obtain();
        rect.set(left, top, right, bottom);
        return rect;
    }

    /**
     * Get a new instance of a {@link MultiRect}
     *
     * @param left   the left side
     * @param top    the top side
     * @param right  the right side
     * @param bottom the bottom
     * @return a new or cached instance with always the same values as parameters
     */
    @NonNull
    public static MultiRect obtainWithInts(int left, int top, int right, int bottom) {
        return MultiRect.obtainWithBounds(left, top, right, bottom);
    }

    /**
     * Get a new instance of a {@link MultiRect}
     *
     * @param src {@link MultiRect} to copy values from
     * @return a new or cached instance with always the same values as parameter src
     */
    @NonNull
    public static MultiRect obtainCopy(MultiRect src) {
        MultiRect rect = MultiRect.obtain();
        rect.copyFrom(src);
        return rect;
    }

    @NonNull
    public static MultiRect obtainFromHolder(ParcelableHolder src) {
        return pool.obtainWithPool(src);
    }

    /**
     * Get a new instance of a {@link MultiRect}
     *
     * @param holder the holder used to obtain the instance
     * @param src    {@link MultiRect} to copy values from
     * @return a new or cached instance with always the same values as parameter src
     */
    @NonNull
    public static MultiRect obtainFromHolderCopy(ParcelableHolder holder, MultiRect src) {
        MultiRect rect = MultiRect.obtainFromHolder(holder);
        rect.copyFrom(src);
        return rect;
    }

    /**
     * Get a new and permanent instance of a {@link MultiRect}
     *
     * @return a new or cached permanent instance
     */
    @NonNull
    public static MultiRect obtainPermanent() {
        MultiRect rect = MultiRect.obtain();
        rect.permanent = true;
        return rect;
    }

    /**
     * Get a new and permanent instance of a {@link MultiRect}
     *
     * @param width  the width
     * @param height the height
     * @return a new or cached permanent instance
     */
    @NonNull
    public static MultiRect obtainPermanentSize(float width, float height) {
        MultiRect rect = MultiRect.obtain();
        rect.permanent = true;
        rect.set(0, 0, width, height);
        return rect;
    }

    /**
     * Get a new {@link MultiRect} which fits into a given box like android.graphics.Bitmap#createScaledBitmap()
     *
     * @param objectWidth  the width of the object
     * @param objectHeight the height of the object
     * @param boxWidth     the width of the box
     * @param boxHeight    the height of the box
     * @return a new instance of a MultiRect
     * @see #fitInto(MultiRect, double, double, double, double, boolean)
     */
    @NonNull
    public static MultiRect obtainFitted(double objectWidth, double objectHeight, double boxWidth, double boxHeight) {
        MultiRect rect = MultiRect.obtain();
        fitInto(rect, objectWidth, objectHeight, boxWidth, boxHeight, true);
        return rect;
    }

    /**
     * With centered true the object fits inside the box; with false it covers the box and
     * overflows on one axis.
     */
    @NonNull
    public static void fitInto(MultiRect rect, double objectWidth, double objectHeight, double boxWidth, double boxHeight, boolean centered) {
        // First we calculate the possible x and y ratio to the new size
        double ratioX = boxWidth / objectWidth;
        double ratioY = boxHeight / objectHeight;
        double resultWidth;
        double resultHeight;
        double offsetX;
        double offsetY;
        // Both ratios infinite means a zero object size; the object size is then kept as is
        // instead of dividing by zero.
        if (ratioX != Double.POSITIVE_INFINITY || ratioY != Double.POSITIVE_INFINITY) {
            // Example for 200x100 into 100x100 centered: ratioX 0.5 <= ratioY 1, so the result is
            // 100x50 at offsetY 25.
            if (centered == ratioX <= ratioY) {
                // We use the ratio from x
                resultWidth = boxWidth;
                resultHeight = objectHeight * boxWidth / objectWidth;
            } else {
                // We use the ratio from y
                resultHeight = boxHeight;
                resultWidth = objectWidth * boxHeight / objectHeight;
            }
        } else {
            resultWidth = objectWidth;
            resultHeight = objectHeight;
        }

        // The side that matched the box gets no offset; the other is centered, negative when it
        // overflows the box.
        if (resultWidth == boxWidth) {
            // If it is equal to our new width
            // We translate only on y
            offsetX = 0;
            offsetY = (boxHeight - resultHeight) / 2f;
        } else if (resultHeight == boxHeight) {
            // If it is equal to our new height
            // We translate only on x
            offsetX = (boxWidth - resultWidth) / 2f;
            offsetY = 0;
        } else {
            offsetX = (boxWidth - resultWidth) / 2f;
            offsetY = (boxHeight - resultHeight) / 2f;
        }
        rect.set((float) offsetX, (float) offsetY, (float) (offsetX + resultWidth), (float) (offsetY + resultHeight));
    }

    /**
     * Call to recycle an instance of {@link MultiRect}
     */
    @Override
    public void recycle() {
        // Permanent rects only log and return, so they are never returned to the pool by this
        // call.
        if (permanent) {
            SentryLogcatAdapter.e("IllegalState", "recycle of a permanent MultiRect is not allowed " + "with recycle() use forcedRecycle() instead, " + DebugLog
                    .getCallerLocation(1));
            return;
        }
        // A second recycle only logs; putting the instance in the pool twice would hand it out to
        // two owners.
        if (recycled) {
            SentryLogcatAdapter.e("IllegalState", "MultiRect already recycled, " + DebugLog.getStackTraceString());
        } else {
            recycled = true;
            pool.recycle(this);
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Checks if this rect intersects with a other rect
     *
     * @param other the MultiRect to test against
     * @return true if they intersect
     */
    public boolean intersectsWith(MultiRect other) {
        return other.left < right && left < other.right && other.top < bottom && top < other.bottom;
    }


    /**
     * Checks if a value is finite
     *
     * @param value the value to check
     * @return false if NaN or infinite
     * @see java.lang.Float#isFinite(float)
     */
    public static boolean isFinite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    /**
     * Scale this box around its center by factor scale
     *
     * @param scale the scale
     */
    public void scaleAroundCenter(float scale) {
        float halfWidth = ((width() / 2f) * scale);
        float halfHeight = ((height() / 2f) * scale);
        float centerX = centerX();
        float centerY = centerY();

        this.top = centerY - halfHeight;
        this.left = centerX - halfWidth;
        this.right = centerX + halfWidth;
        this.bottom = centerY + halfHeight;
        // Applying constraints twice lets a size change from the aspect pass be clamped again by
        // the bounds pass.
        this.applyConstraints(null);
        this.applyConstraints(null);
    }

    /**
     * scale this box by factor scale
     *
     * @param factor the scale
     */
    public void scaleBy(float factor) {
        top *= factor;
        left *= factor;
        right *= factor;
        bottom *= factor;
        this.applyConstraints(null);
    }

    /**
     * scale this box by factorX horizontally and factorY vertically
     *
     * @param factorX the horizontal scale
     * @param factorY the vertical scale
     */
    public void scaleBy(float factorX, float factorY) {
        top *= factorY;
        left *= factorX;
        right *= factorX;
        bottom *= factorY;
        this.applyConstraints(null);
    }

    /**
     * Copies the values of another {@link MultiRect} into this one.
     *
     * @param src the MultiRect to copy from
     */
    public void copyFrom(MultiRect src) {
        // super.set is used so constraints run once, after minSize, bounds and aspect are copied
        // too.
        super.set(src);
        this.minSize = src.minSize;
        this.clampToBounds = src.clampToBounds;
        bounds.set(src.bounds);
        this.keepAspect = src.keepAspect;
        this.aspectRatio = src.aspectRatio;
        // The rect is re-fitted to the copied constraints, so it can differ from src when src
        // broke them.
        this.applyConstraints(null);
    }

    /**
     * Returns the aspect of this {@link MultiRect}, this is by default
     * the relation between the width and the height. See {@link #aspectRatio}.
     *
     * @return the aspect of this rect
     */
    public double getAspect() {
        Double aspect = this.aspectRatio;
        if (aspect != null) {
            return aspect;
        } else if (this.width() != 0 && this.height() != 0) {
            return (double) width() / height();
        } else {
            return 0;
        }
    }

    /**
     * Uses the shorter side as the base: ratio 2 on a 100x60 rect gives 120x60 about the same
     * center.
     */
    public void setCenteredRatio(double centeredRatio) {
        double halfBox = Math.min(width(), height());
        double centerX = centerX();
        double centerY = centerY();
        double halfHeight;
        double halfWidth;
        if (centeredRatio > 1) {
            halfHeight = halfBox / 2f;
            halfWidth = centeredRatio * halfHeight;
        } else {
            halfWidth = halfBox / 2f;
            // A ratio of zero divides to infinity here; applyConstraints in set() then skips the
            // non-finite result.
            halfHeight = halfWidth / centeredRatio;
        }
        this.set((float) (centerX - halfWidth), (float) (centerY - halfHeight), (float) (centerX + halfWidth), (float) (centerY + halfHeight));
    }

    /**
     * Only clamps against bounds.bottom; no constraints are applied afterwards.
     */
    public void clampBottom(float bottomEdge) {
        if (clampToBounds) {
            this.bottom = Math.min(bottomEdge, this.bounds.bottom); // bottom
        } else {
            this.bottom = bottomEdge; // bottom
        }
    }

    /**
     * Sets the top value, clamped to the bounds if {@link #clampToBounds} is set.
     *
     * @param topPos the new y value
     */
    public void setTopClamped(float topPos) {
        if (clampToBounds) {
            this.top = Math.max(topPos, this.bounds.top); // top
        } else {
            this.top = topPos; // top
        }
    }

    /**
     * Sets the right value, clamped to the bounds if {@link #clampToBounds} is set.
     *
     * @param rightPos the new x value
     */
    public void setRightClamped(float rightPos) {
        if (clampToBounds) {
            this.right = Math.min(rightPos, this.bounds.right); // right
        } else {
            this.right = rightPos; // right
        }
    }

    /**
     * Sets the left value, clamped to the bounds if {@link #clampToBounds} is set.
     *
     * @param leftPos the new x value
     */
    public void setLeftClamped(float leftPos) {
        if (clampToBounds) {
            this.left = Math.max(leftPos, this.bounds.left); // left
        } else {
            this.left = leftPos; // left
        }
    }

    /**
     * Resizes to the aspect, minimum size and bounds rules, keeping ignoreEdge fixed, or the
     * center when it is null.
     */
    public void applyConstraints(RectEdge ignoreEdge) {

        // Any NaN or infinite side leaves the rect unchanged.
        if (isFinite(top) && isFinite(left) && isFinite(right) && isFinite(bottom)) {
            double fixMinWidth = this.minSize;
            double fixMinHeight = this.minSize;
            double fixWidth = width();
            double fixHeight = height();
            boolean keepAspectFlag = this.keepAspect;
            boolean aspectFlag = this.aspectRatio != null;
            // For a zero height this is infinite or NaN; comparisons with NaN are false, so no
            // fill step runs.
            double rectAspect = fixWidth / fixHeight;

            if (aspectFlag) {
                double aspect = this.aspectRatio;

                //Fill rect to aspect
                //Fill whole rectangle (keeps a center vector on the screen)
                if (aspect > rectAspect) {
                    fixHeight = fixWidth / aspect;
                } else if (aspect < rectAspect) {
                    fixWidth = fixHeight * aspect;
                }

                if (keepAspectFlag) {
                    if (aspect >= 1 && fixHeight < fixMinHeight) {
                        fixHeight = fixMinHeight;
                        fixWidth = fixMinHeight * aspect;
                    } else if (aspect <= 1 && fixWidth < fixMinWidth) {
                        fixWidth = fixMinWidth;
                        fixHeight = fixMinWidth / aspect;
                    }
                }

                if (clampToBounds) {
                    double boundsWidth = bounds.width();
                    double boundsHeight = bounds.height();
                    double boundsAspect = boundsWidth / boundsHeight;

                    // The bounded side is chosen by comparing aspects so the result keeps the
                    // aspect and fits both dimensions.
                    if (aspect >= boundsAspect && fixWidth > boundsWidth) {
                        fixWidth = boundsWidth;
                        fixHeight = fixWidth / aspect;
                    } else if (aspect <= boundsAspect && fixHeight > boundsHeight) {
                        fixHeight = boundsHeight;
                        fixWidth = fixHeight * aspect;
                    }
                }

            } else if (clampToBounds && keepAspectFlag) {
                fixWidth = MathUtils.clamp(fixWidth, fixMinWidth, bounds.width());
                fixHeight = MathUtils.clamp(fixHeight, fixMinHeight, bounds.height());
            } else if (keepAspectFlag) {
                fixWidth = Math.max(fixWidth, fixMinWidth);
                fixHeight = Math.max(fixHeight, fixMinHeight);
            } else if (clampToBounds) {
                fixWidth = Math.min(fixWidth, bounds.width());
                fixHeight = Math.min(fixHeight, bounds.height());
            } else {
                // With no rule active the rect is left exactly as given, without moving it.
                return;
            }

            setSizeAtEdge(ignoreEdge, (float) fixWidth, (float) fixHeight);
        }
    }

    /**
     * Round out the bounds of this rectangle to integer boundaries.
     * The left/top coordinates are shifted down/left (floor()) to the
     * nearest integer, and the right/bottom coordinates are shifted
     * up/right (ceiling()) to the nearest integer values.
     */
    public void roundOut() {
        this.set((int) Math.floor(left), (int) Math.floor(top), (int) Math.ceil(right), (int) Math.ceil(bottom));
    }

    /**
     * Sets the coordinates of the RectF at the specified {@link RectEdge}.
     *
     * @param edge the {@link RectEdge} to move
     * @param x    the new x value
     * @param y    the new y value
     */
    public void setEdgePoint(RectEdge edge, float x, float y) {
        switch (edge) {
            case TOP_LEFT:
                this.left = x;
                this.top = y;
                break;
            case TOP_RIGHT:
                this.right = x;
                this.top = y;
                break;
            case BOTTOM_LEFT:
                this.left = x;
                this.bottom = y;
                break;
            case BOTTOM_RIGHT:
                this.right = x;
                this.bottom = y;
                break;
            case LEFT:
                this.left = x;
                break;
            case TOP:
                this.top = y;
                break;
            case RIGHT:
                this.right = x;
                break;
            case BOTTOM:
                this.bottom = y;
        }
        // The opposite edge stays put so dragging one corner resizes away from the fixed one.
        applyConstraints(edge.opposite());
    }

    /**
     * Sets the width and height while keeping the given {@link RectEdge} in place.
     * If the given edge is null the center is kept in place.
     *
     * @param edge     the {@link RectEdge} that keeps its position
     * @param toWidth  the new width of the box
     * @param toHeight the new height of the box
     */
    public void setSizeAtEdge(RectEdge edge, float toWidth, float toHeight) {
        // The anchor is read before the rect is rebuilt at the origin, since rebuilding loses the
        // old position.
        float x = edge != null ? edge.getPosX(this) : centerX();
        float y = edge != null ? edge.getPosY(this) : centerY();
        left = 0;
        top = 0;
        right = toWidth;
        bottom = toHeight;
        offsetToEdge(edge, x, y);
    }

    /**
     * Offsets the Rect to a given  {@link RectEdge}
     * and constraint to above set rules.
     *
     * @param edge the {@link RectEdge} to move to
     * @param x    x-coord of new {@link RectEdge}
     * @param y    y-coord of new {@link RectEdge}
     */
    public void offsetToEdge(RectEdge edge, float x, float y) {

        float width = width();
        float height = height();
        // A null edge means x and y are the center, so they are turned into the top-left corner
        // first.
        float eX = edge == null ? x - width() / 2f : x;
        float eY = edge == null ? y - height() / 2f : y;

        final float newX;
        final float newY;

        if (edge == null) {
            newX = eX;
            newY = eY;
        } else {
            switch (edge) {
                case TOP_LEFT:
                    newX = eX;
                    newY = eY;
                    break;
                case TOP_RIGHT:
                    newX = eX - width;
                    newY = eY;
                    break;
                case BOTTOM_LEFT:
                    newX = eX;
                    newY = eY - height;
                    break;
                case BOTTOM_RIGHT:
                    newX = eX - width;
                    newY = eY - height;
                    break;
                case LEFT:
                    newX = eX;
                    newY = eY - height / 2f;
                    break;
                case TOP:
                    newX = eX - width / 2f;
                    newY = eY;
                    break;
                case RIGHT:
                    newX = eX - width;
                    newY = eY - height / 2f;
                    break;
                case BOTTOM:
                    newX = eX - width / 2f;
                    newY = eY - height;
                    break;
                default:
                    throw new RuntimeException("Edge: " + edge.name() + " not supported " + "by iSetEdgeOffset()");
            }
        }

        clampOffsetTo(newX, newY);
    }

    public void clampOffsetTo(float newX, float newY) {
        RectF rectBounds = this.bounds;
        if (this.clampToBounds) {
            // The left and top bounds win when the rect is larger than the bounds.
            if (newX < rectBounds.left) {
                newX = rectBounds.left;
            } else if (newX + width() > rectBounds.right) {
                newX = rectBounds.right - width();
            }

            if (newY < rectBounds.top) {
                newY = rectBounds.top;
            } else if (newY + height() > rectBounds.bottom) {
                newY = rectBounds.bottom - height();
            }
        }
        // super.offsetTo avoids this class's offsetTo, which would clamp and apply constraints
        // again.
        super.offsetTo(newX, newY);
    }

    public void centerAt(float centerX, float centerY) {
        this.clampOffsetTo(centerX - width() / 2f, centerY - height() / 2f);
        this.applyConstraints(null);
    }

    /**
     * Writes the four corners as x/y pairs into dst; closePath swaps the top and bottom values.
     */
    public void toCornerPoints(float[] dst, boolean closePath) {

        dst[0] = left;
        dst[1] = closePath ? bottom : top;
        dst[2] = left;
        dst[3] = closePath ? top : bottom;

        dst[4] = right;
        dst[5] = closePath ? bottom : top;
        dst[6] = right;
        dst[7] = closePath ? top : bottom;

    }

    public void expandBy(float left, float top, float right, float bottom) {
        this.top -= top;
        this.left -= left;
        this.right += right;
        this.bottom += bottom;
        this.applyConstraints(null);
    }

    public void expandXY(float x, float y) {
        this.top -= y;
        this.left -= x;
        this.right += x;
        this.bottom += y;
        this.applyConstraints(null);
    }

    public void expand(float border) {
        this.top -= border;
        this.left -= border;
        this.right += border;
        this.bottom += border;
        this.applyConstraints(null);
    }

    @Override
    public boolean intersect(RectF rf) {
        boolean b = super.intersect(rf);
        this.applyConstraints(null);
        return b;
    }


    @Override
    public void set(float left, float top, float right, float bottom) {
        super.set(left, top, right, bottom);
        this.applyConstraints(null);
    }

    @Override
    public void union(float left, float top, float right, float bottom) {
        super.union(left, top, right, bottom);
        this.applyConstraints(null);
    }

    @Override
    public boolean intersect(float left, float top, float right, float bottom) {
        boolean b = super.intersect(left, top, right, bottom);
        this.applyConstraints(null);
        return b;
    }

    @Override
    public void set(RectF src) {
        super.set(src);
        this.applyConstraints(null);
    }

    @Override
    public void union(RectF r) {
        super.union(r);
        this.applyConstraints(null);
    }

    @Override
    public void set(Rect src) {
        super.set(src);
        this.applyConstraints(null);
    }

    @Override
    public void union(float x, float y) {
        super.union(x, y);
        this.applyConstraints(null);
    }

    @Override
    public void setEmpty() {
        super.setEmpty();
        this.applyConstraints(null);
    }

    @Override
    public boolean setIntersect(RectF a, RectF b) {
        boolean flag = super.setIntersect(a, b);
        this.applyConstraints(null);
        return flag;
    }

    @Override
    public void sort() {
        super.sort();
        this.applyConstraints(null);
    }

    @Override
    public void offset(float dx, float dy) {
        if (this.clampToBounds) {
            RectF bounds = this.bounds;
            // Motion is cut so the rect stops at the bounds; right and bottom are checked before
            // left and top.
            if ((this.right + dx) > bounds.right) {
                dx = bounds.right - this.right;
            } else if ((this.left + dx) < bounds.left) {
                dx = bounds.left - this.left;
            }

            if ((this.bottom + dy) > bounds.bottom) {
                dy = bounds.bottom - this.bottom;
            } else if ((this.top + dy) < bounds.top) {
                dy = bounds.top - this.top;
            }
        }
        super.offset(dx, dy);
        this.applyConstraints(null);
    }

    @Override
    public void offsetTo(float newLeft, float newTop) {
        this.clampOffsetTo(newLeft, newTop);
        this.applyConstraints(null);
    }

    @Override
    public final void inset(float dx, float dy) {
        super.inset(dx, dy);
        this.applyConstraints(null);
    }

    /**
     * Holds no links to other objects, so nothing needs to be cleared before pooling.
     */
    @Override
    public void unlink() {
        // this instance is not a link.
    }

    @Override
    public void setNext(@Nullable RecyclableNode next) {
        this.next = next;
    }

    @Nullable
    @Override
    public RecyclableNode getNext() {
        return this.next;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.applyConstraints(null);
    }

    @Override
    public void reset() {
        // super.setEmpty skips applyConstraints, which would act on the old settings; bounds and
        // next are not reset here.
        super.setEmpty();
        this.recycled = false;
        this.minSize = Float.MIN_VALUE;
        this.clampToBounds = false;
        this.keepAspect = false;
        this.aspectRatio = null;
        this.permanent = false;
    }

}
