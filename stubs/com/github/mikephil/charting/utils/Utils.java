// Stand-in for MPAndroidChart 3.1 (not served): drawing helpers.
package com.github.mikephil.charting.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Utils {
    /** Draws an x-axis label with its anchor (0.5 = centred) at the given point. */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint, MPPointF anchor, float angleDegrees) {
        // Unlike MPAndroidChart, this does not switch the paint's text alignment to left while
        // drawing.
        float width = paint.measureText(text);
        float drawX = x - width * anchor.x;
        float drawY = y - paint.ascent() - paint.getTextSize() * anchor.y;
        if (angleDegrees != 0f) {
            c.save();
            c.rotate(angleDegrees, x, y);
            c.drawText(text, drawX, drawY, paint);
            c.restore();
        } else {
            c.drawText(text, drawX, drawY, paint);
        }
    }
}
