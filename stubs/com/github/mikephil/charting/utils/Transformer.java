// Stand-in for MPAndroidChart 3.1 (not served): maps values (x, y) to pixels of the content rectangle.
package com.github.mikephil.charting.utils;

public class Transformer {
    protected final ViewPortHandler mViewPortHandler;
    private float mMinX, mRangeX = 1f, mMinY, mRangeY = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        mMinX = xChartMin;
        // A zero range is taken as 1 here, while MPAndroidChart's Transformer sets an infinite
        // scale to zero.
        mRangeX = deltaX == 0f ? 1f : deltaX;
        mMinY = yChartMin;
        mRangeY = deltaY == 0f ? 1f : deltaY;
    }

    public float xPx(float x) {
        return mViewPortHandler.contentLeft() + (x - mMinX) / mRangeX * mViewPortHandler.contentWidth();
    }

    public float yPx(float y) {
        return mViewPortHandler.contentBottom() - (y - mMinY) / mRangeY * mViewPortHandler.contentHeight();
    }

    public float xValue(float px) {
        return mMinX + (px - mViewPortHandler.contentLeft()) / mViewPortHandler.contentWidth() * mRangeX;
    }
}
