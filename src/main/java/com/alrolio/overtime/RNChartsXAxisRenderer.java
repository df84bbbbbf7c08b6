/*
 * Extends the library's x-axis renderer to draw labels on up to two lines and to frame the content
 * area with horizontal lines at its top and bottom. LineChartView.setGridProps installs it, and
 * the grid color set there also colors the frame lines.
 */
package com.alrolio.overtime;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class RNChartsXAxisRenderer extends XAxisRenderer {

    public RNChartsXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    // Labels may contain a newline; the second line is drawn below the first.
    @Override
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        // Any lines after the second are not drawn.
        String[] lines = formattedLabel.split("\n");

        Utils.drawXAxisValue(c, lines[0], x, y, mAxisLabelPaint, anchor, angleDegrees);

        if (lines.length > 1) {
            // The second line sits exactly one text size, in pixels, below the first, with no
            // extra spacing.
            y += mAxisLabelPaint.getTextSize();
            Utils.drawXAxisValue(c, lines[1], x, y, mAxisLabelPaint, anchor, angleDegrees);
        }
    }

    /**
     * After the default axis line, draws full-width lines at the content top and bottom with the
     * grid color and axis line width, so the frame matches the grid.
     */
    @Override
    public void renderAxisLine(Canvas c) {
        super.renderAxisLine(c);
        mAxisLinePaint.setColor(mXAxis.getGridColor());
        mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
        c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(), mViewPortHandler.contentRight(), mViewPortHandler.contentTop(), mAxisLinePaint);
        c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(), mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisLinePaint);
    }

}
