/*
 * Base view for a vertical slider. onSizeChanged lays out a content area inside the padding and a
 * 20dp-wide track centered in it. It also renders a shadowed white bar into thumbBitmap. Touches
 * are turned into a 0..1 position along the track and passed to onPositionChanged. Subclasses draw
 * their own track and call drawThumb with the same 0..1 value.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.utils.BitmapPool;

public abstract class AbstractSliderView extends View {

    @NonNull
    public final Paint paint;
    @NonNull
    public final RectF contentRect;
    @NonNull
    public final RectF trackRect;
    public final float density;

    /**
     * Null until the first onSizeChanged; drawThumb draws nothing while it is null.
     */
    public Bitmap thumbBitmap;

    public AbstractSliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.paint = new Paint();
        this.paint.setFilterBitmap(true);
        this.contentRect = new RectF();
        this.trackRect = new RectF();
        this.density = getResources().getDisplayMetrics().density;
    }

    public abstract void onPositionChanged(float position);

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = w - getPaddingRight();
        float bottom = h - getPaddingBottom();
        contentRect.set(left, top, right, bottom);

        float trackWidth = 20F * density;
        // Centers the track horizontally. Example: density 2, content width 100 gives trackWidth
        // 40 and an inset of (100 - 40) / 2 = 30 on each side.
        trackRect.set(contentRect.left + (contentRect.width() - trackWidth) / 2, contentRect.top,
                contentRect.right - (contentRect.width() - trackWidth) / 2, contentRect.bottom);

        float r = 3F * density;
        float dy = 2F * density;
        // The bitmap is wider and taller than the 4dp bar to leave room for the shadow blur (r)
        // and its downward offset (dy). At density 1 this gives 3 + 2 + 4 + 3 + 2 = 14 px in
        // height.
        float bitmapW = contentRect.width() + r * 2;
        float bitmapH = 4F * density + 2 * (r + dy);

        Paint thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(r, 0, dy, 0x7f000000);

        // Places the 4dp bar in the vertical middle of the bitmap and inset by r on the left, so
        // the bar spans the full content width.
        MultiRect sliderRect = MultiRect.obtainWithBounds(r, (bitmapH - 4F * density) / 2,
                r + contentRect.width(), (bitmapH + 4F * density) / 2);
        thumbBitmap = BitmapPool.instance.obtainBitmap((int) Math.ceil(bitmapW), (int) Math.ceil(bitmapH));
        thumbBitmap.eraseColor(Color.TRANSPARENT);
        new Canvas(thumbBitmap).drawRect(sliderRect, thumbPaint);
        // Returns the temporary MultiRect from obtainWithBounds once drawing is done.
        sliderRect.recycle();
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        // Maps the touch y to a fraction of the track height. Example: track top 10, height 100, y
        // 60 gives 0.5. Touches above or below the track clamp to 0 or 1.
        float selection = (event.getY() - trackRect.top) / trackRect.height();
        if (selection < 0) {
            selection = 0;
        } else if (selection > 1) {
            selection = 1;
        }
        onPositionChanged(selection);
        // Every touch action is consumed, so a drag keeps delivering move events to this view.
        return true;
    }

    public final void drawThumb(@NonNull Canvas canvas, float position) {
        if (thumbBitmap != null) {
            // Centers the thumb on the track point for position. 0 puts it at the track top and 1
            // at the track bottom.
            float top = trackRect.top + position * trackRect.height() - thumbBitmap.getHeight() / 2F;
            float left = trackRect.centerX() - thumbBitmap.getWidth() / 2;
            canvas.drawBitmap(thumbBitmap, left, top, paint);
        }
    }
}
