// Stand-in for MPAndroidChart 3.1 (not served): a line chart view: axes, data, value selection by touch, drag gestures, drawing.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends ViewGroup {
    private static final float OFFSET_LABELS = 40f;
    private static final float OFFSET_EDGE = 10f;

    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    protected XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;
    private OnChartValueSelectedListener mSelectionListener;
    private OnChartGestureListener mGestureListener;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom;
    private float mPhaseY = 1f;

    public LineChart(Context context) {
        super(context);
        setWillNotDraw(false);
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }
    public void setOnChartGestureListener(OnChartGestureListener l) { mGestureListener = l; }
    public void setXAxisRenderer(XAxisRenderer renderer) { mXAxisRenderer = renderer; }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return mData;
    }

    /** Recomputes the axis ranges from the data and the value-to-pixel mapping. */
    public void notifyDataSetChanged() {
        ILineDataSet set = mData == null ? null : mData.getDataSetByIndex(0);
        float xMin = 0f, xMax = 0f, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        if (set != null && set.getEntryCount() > 0) {
            // Takes the x range from the first and last entries of the first data set only, unlike
            // MPAndroidChart, which scans every set and entry.
            xMin = set.getEntryForIndex(0).getX();
            xMax = set.getEntryForIndex(set.getEntryCount() - 1).getX();
            for (int i = 0; i < set.getEntryCount(); i++) {
                yMin = Math.min(yMin, set.getEntryForIndex(i).getY());
                yMax = Math.max(yMax, set.getEntryForIndex(i).getY());
            }
        } else {
            yMin = 0f;
            yMax = 0f;
        }
        mXAxis.calculate(xMin, xMax);
        // Only the left axis gets a range here; MPAndroidChart calculates the right axis from the
        // data as well.
        mAxisLeft.calculate(yMin, yMax);
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum - mXAxis.mAxisMinimum,
                mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMinimum);
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(easing::getInterpolation);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            mPhaseY = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mViewPortHandler.setChartDimens(w, h);
        // Fixed offsets, whereas MPAndroidChart computes offsets from the legend and axis label
        // sizes.
        mViewPortHandler.restrainViewPort(OFFSET_LABELS, OFFSET_EDGE, OFFSET_EDGE, OFFSET_LABELS);
        notifyDataSetChanged();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        // Only highlights the entry nearest on x on down and move; scale and pinch settings are
        // ignored and no drag or zoom happens, unlike MPAndroidChart's touch listener.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.NONE);
                }
                highlightAt(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragEnabled) {
                    highlightAt(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mGestureListener != null) {
                    // Always reports DRAG as the last gesture, even for a plain tap.
                    mGestureListener.onChartGestureEnd(event, ChartTouchListener.ChartGesture.DRAG);
                }
                return true;
            default:
                return true;
        }
    }

    /** Selects the entry whose x is nearest to the touched pixel. */
    private void highlightAt(float xPx) {
        ILineDataSet set = mData.getDataSetByIndex(0);
        if (set == null || set.getEntryCount() == 0) {
            if (mSelectionListener != null) mSelectionListener.onNothingSelected();
            return;
        }
        float x = mLeftAxisTransformer.xValue(xPx);
        Entry nearest = set.getEntryForIndex(0);
        for (int i = 1; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) {
                nearest = e;
            }
        }
        if (mSelectionListener != null) {
            mSelectionListener.onValueSelected(nearest, new Highlight(nearest.getX(), nearest.getY(),
                    mLeftAxisTransformer.xPx(nearest.getX()), mLeftAxisTransformer.yPx(nearest.getY()), 0));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mXAxisRenderer.renderAxisLine(canvas);
        mXAxisRenderer.renderAxisLabels(canvas);
        ILineDataSet set = mData == null ? null : mData.getDataSetByIndex(0);
        // Draws only the first set's plain line; circles, fill, values, highlight lines, y axes,
        // grid, legend and description are not drawn, unlike MPAndroidChart.
        if (!(set instanceof LineDataSet) || set.getEntryCount() == 0) {
            return;
        }
        LineDataSet lineSet = (LineDataSet) set;
        mLinePaint.setColor(lineSet.getColor());
        mLinePaint.setStrokeWidth(lineSet.getLineWidth());
        Path path = new Path();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float px = mLeftAxisTransformer.xPx(e.getX());
            float py = mLeftAxisTransformer.yPx(e.getY() * mPhaseY);
            if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
        }
        canvas.drawPath(path, mLinePaint);
    }
}
