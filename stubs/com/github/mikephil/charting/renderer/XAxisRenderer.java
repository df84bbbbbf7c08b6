// Stand-in for MPAndroidChart 3.1 (not served): draws the x axis: its line and its labels.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {
    protected final ViewPortHandler mViewPortHandler;
    protected final XAxis mXAxis;
    protected final Transformer mTrans;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mAxisLinePaint = new Paint();

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        mAxisLabelPaint.setTextSize(30f);
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
    }

    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        int count = mXAxis.getLabelCount();
        // Spaces the label count evenly from minimum to maximum at the content bottom, ignoring
        // position, unlike MPAndroidChart's rounded intervals.
        float step = (mXAxis.mAxisMaximum - mXAxis.mAxisMinimum) / (count - 1);
        MPPointF anchor = new MPPointF(0.5f, 0f);
        for (int i = 0; i < count; i++) {
            float value = mXAxis.mAxisMinimum + step * i;
            drawLabel(c, mXAxis.getFormattedLabel(value), mTrans.xPx(value), mViewPortHandler.contentBottom(), anchor, 0f);
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }

    /**
     * Draws no line, unlike MPAndroidChart.
     */
    public void renderAxisLine(Canvas c) {
        mAxisLinePaint.setColor(mXAxis.getGridColor());
        mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
    }
}
