/*
 * Holds a gradient Paint and a rounded-rectangle Path and fills the path with the paint in onDraw.
 * Every prop setter and each size change rebuilds the shader from the stored colours, locations
 * and points. The path is rebuilt on size and radius changes, since it depends on both. Points are
 * fractions of the view's size, so they become pixels only when the shader is built. Too few
 * colours, or a mismatched locations list, clears the shader.
 */
package com.selvaren;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;

/**
 * Draws a linear gradient between two points (fractions of the view's size), or along an angle
 * around a centre point, clipped to rounded corners.
 */
public class LinearGradientView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPathForBorderRadius = new Path();
    private final RectF mTempRectForBorderRadius = new RectF();

    private float[] mLocations;
    /**
     * Fractions of width and height; the default from (0,0) to (0,1) runs top to bottom.
     */
    private float[] mStartPos = {0, 0};
    private float[] mEndPos = {0, 1};
    private int[] mColors;
    private boolean mUseAngle = false;
    private float[] mAngleCenter = {0.5f, 0.5f};
    private float mAngle = 45f;
    /**
     * Size in px, set by onSizeChanged; it is 0 by 0 before the first layout, so a shader built
     * earlier is degenerate until the size arrives and it is rebuilt.
     */
    private int[] mSize = {0, 0};
    /**
     * Corner radii in px as (x, y) pairs, in the order Path.addRoundRect reads them: top-left,
     * top-right, bottom-right, bottom-left.
     */
    private float[] mBorderRadii = {0, 0, 0, 0, 0, 0, 0, 0};

    public LinearGradientView(Context context) {
        super(context);
    }

    public void setStartPosition(@Nullable ReadableArray startPos) {
        mStartPos = toFloats(startPos, new float[]{0, 0});
        drawGradient();
    }

    public void setEndPosition(@Nullable ReadableArray endPos) {
        mEndPos = toFloats(endPos, new float[]{0, 1});
        drawGradient();
    }

    public void setColors(@Nullable ReadableArray colors) {
        if (colors == null) {
            mColors = null;
        } else {
            int[] c = new int[colors.size()];
            for (int i = 0; i < c.length; i++) {
                c[i] = colors.getInt(i);
            }
            mColors = c;
        }
        drawGradient();
    }

    public void setLocations(@Nullable ReadableArray locations) {
        // null lets LinearGradient spread the colours evenly along the line.
        mLocations = locations == null ? null : toFloats(locations, null);
        drawGradient();
    }

    public void setUseAngle(boolean useAngle) {
        mUseAngle = useAngle;
        drawGradient();
    }

    public void setAngleCenter(@Nullable ReadableArray in) {
        mAngleCenter = toFloats(in, new float[]{0.5f, 0.5f});
        drawGradient();
    }

    public void setAngle(float angle) {
        mAngle = angle;
        drawGradient();
    }

    public void setBorderRadii(@Nullable ReadableArray borderRadii) {
        // The values come in dp; at density 2, a radius of 8 becomes 16 px.
        float[] radii = toFloats(borderRadii, new float[8]);
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < radii.length; i++) {
            radii[i] *= density;
        }
        mBorderRadii = radii;
        updatePath();
        drawGradient();
    }

    /** The paint's shader, for callers that draw the gradient elsewhere. */
    @Nullable
    public Shader getShader() {
        return mPaint.getShader();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The path and the shader both depend on the size, so both are rebuilt here.
        mSize = new int[]{w, h};
        updatePath();
        drawGradient();
    }

    private float[] calculateGradientLocationWithAngle(float angle) {
        // Subtracting 90 makes 0 degrees point up, because screen y grows downward. The vector's
        // length is the view's diagonal, so the gradient line spans the view at any angle. For 200
        // by 100 px at 45 degrees, the diagonal is about 223.6 and the vector about (158.1,
        // -158.1).
        float angleRad = (float) Math.toRadians(angle - 90.0f);
        float length = (float) Math.sqrt(mSize[0] * mSize[0] + mSize[1] * mSize[1]);
        return new float[]{(float) Math.cos(angleRad) * length, (float) Math.sin(angleRad) * length};
    }

    private void drawGradient() {
        // A gradient needs two colours at least, and as many locations as colours when given.
        if (mColors == null || mColors.length < 2 || (mLocations != null && mColors.length != mLocations.length)) {
            mPaint.setShader(null);
            invalidate();
            return;
        }
        // Fractions to px: at 200 by 100, an end of (0,1) becomes (0,100).
        float[] startPos = new float[]{mStartPos[0] * mSize[0], mStartPos[1] * mSize[1]};
        float[] endPos = new float[]{mEndPos[0] * mSize[0], mEndPos[1] * mSize[1]};
        // In angle mode the start and end points are replaced by the centre minus and plus half
        // the vector. With a centre at (100,50) and the vector above, start is about (21, 129) and
        // end about (179, -29), running bottom-left to top-right.
        if (mUseAngle && mAngleCenter != null) {
            float[] angleSize = calculateGradientLocationWithAngle(mAngle);
            float centerX = mAngleCenter[0] * mSize[0];
            float centerY = mAngleCenter[1] * mSize[1];
            startPos = new float[]{centerX - angleSize[0] / 2.0f, centerY - angleSize[1] / 2.0f};
            endPos = new float[]{centerX + angleSize[0] / 2.0f, centerY + angleSize[1] / 2.0f};
        }
        // CLAMP extends the edge colours past the two end points.
        mPaint.setShader(new LinearGradient(startPos[0], startPos[1], endPos[0], endPos[1],
                mColors, mLocations, Shader.TileMode.CLAMP));
        // Schedules onDraw so the new shader, or the lack of one, is painted.
        invalidate();
    }

    private void updatePath() {
        mPathForBorderRadius.reset();
        // A rectangle from (0,0) to the current size with the current radii, so it must be redone
        // when either changes.
        mTempRectForBorderRadius.set(0f, 0f, (float) mSize[0], (float) mSize[1]);
        mPathForBorderRadius.addRoundRect(mTempRectForBorderRadius, mBorderRadii, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint fills only the rounded path, which cuts off the corners.
        canvas.drawPath(mPathForBorderRadius, mPaint);
    }

    /**
     * A null array gives the fallback; otherwise each element is read as a double and narrowed to
     * float.
     */
    private static float[] toFloats(@Nullable ReadableArray array, float[] fallback) {
        if (array == null) {
            return fallback;
        }
        float[] out = new float[array.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (float) array.getDouble(i);
        }
        return out;
    }
}
