// Stand-in for Fresco's ScalingUtils: scale types that map an image into its view's bounds.
package com.facebook.drawee.drawable;

import android.graphics.Matrix;
import android.graphics.Rect;
import androidx.annotation.Nullable;

public class ScalingUtils {
    public interface ScaleType {
        /**
         * Only FIT_CENTER is defined here; Fresco's ScaleType also offers FIT_XY, CENTER_CROP,
         * CENTER_INSIDE and more.
         */
        ScaleType FIT_CENTER = ScaleTypeFitCenter.INSTANCE;

        Matrix getTransform(Matrix outTransform, Rect parentRect, int childWidth, int childHeight,
                float focusX, float focusY);
    }

    public abstract static class AbstractScaleType implements ScaleType {
        @Override
        public Matrix getTransform(Matrix outTransform, Rect parentRect, int childWidth, int childHeight,
                float focusX, float focusY) {
            float sX = (float) parentRect.width() / (float) childWidth;
            float sY = (float) parentRect.height() / (float) childHeight;
            getTransformImpl(outTransform, parentRect, childWidth, childHeight, focusX, focusY, sX, sY);
            return outTransform;
        }

        public abstract void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight,
                float focusX, float focusY, float scaleX, float scaleY);
    }

    public static class ScaleTypeFitCenter extends AbstractScaleType {
        public static final ScaleType INSTANCE = new ScaleTypeFitCenter();

        @Override
        public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight,
                float focusX, float focusY, float scaleX, float scaleY) {
            float scale = Math.min(scaleX, scaleY);
            float dx = parentRect.left + (parentRect.width() - childWidth * scale) * 0.5f;
            float dy = parentRect.top + (parentRect.height() - childHeight * scale) * 0.5f;
            outTransform.setScale(scale, scale);
            outTransform.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        }

        @Override
        public String toString() {
            return "fit_center";
        }
    }

    /** Moves from one scale type (and bounds) to another as its value goes from 0 to 1. */
    public static class InterpolatingScaleType implements ScaleType {
        private final ScaleType mScaleTypeFrom;
        private final ScaleType mScaleTypeTo;
        @Nullable
        private final Rect mBoundsFrom;
        @Nullable
        private final Rect mBoundsTo;
        private final float[] mMatrixValuesFrom = new float[9];
        private final float[] mMatrixValuesTo = new float[9];
        private final float[] mMatrixValuesInterpolated = new float[9];
        private float mInterpolatingValue;

        public InterpolatingScaleType(ScaleType scaleTypeFrom, ScaleType scaleTypeTo,
                @Nullable Rect boundsFrom, @Nullable Rect boundsTo) {
            mScaleTypeFrom = scaleTypeFrom;
            mScaleTypeTo = scaleTypeTo;
            mBoundsFrom = boundsFrom;
            mBoundsTo = boundsTo;
        }

        public void setValue(float value) {
            mInterpolatingValue = value;
        }

        public float getValue() {
            return mInterpolatingValue;
        }

        @Override
        public Matrix getTransform(Matrix transform, Rect parentBounds, int childWidth, int childHeight,
                float focusX, float focusY) {
            Rect boundsFrom = mBoundsFrom != null ? mBoundsFrom : parentBounds;
            Rect boundsTo = mBoundsTo != null ? mBoundsTo : parentBounds;
            mScaleTypeFrom.getTransform(transform, boundsFrom, childWidth, childHeight, focusX, focusY);
            transform.getValues(mMatrixValuesFrom);
            mScaleTypeTo.getTransform(transform, boundsTo, childWidth, childHeight, focusX, focusY);
            transform.getValues(mMatrixValuesTo);
            for (int i = 0; i < 9; i++) {
                mMatrixValuesInterpolated[i] = mMatrixValuesFrom[i] * (1 - mInterpolatingValue)
                        + mMatrixValuesTo[i] * mInterpolatingValue;
            }
            transform.setValues(mMatrixValuesInterpolated);
            return transform;
        }
    }
}
