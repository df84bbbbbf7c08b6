// Stand-in for React Native's ReactImageView (a Fresco drawee view): an ImageView drawn through its hierarchy's scale type.
package com.facebook.react.views.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import androidx.annotation.Nullable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.react.views.imagehelper.ImageSource;

public class ReactImageView extends ImageView {
    private final GenericDraweeHierarchy mHierarchy = new GenericDraweeHierarchy(this);
    private final Matrix mDrawMatrix = new Matrix();
    @Nullable
    private ImageSource imageSource;

    public ReactImageView(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public GenericDraweeHierarchy getHierarchy() {
        return mHierarchy;
    }

    /** The "src" prop: the source string of the image. */
    public void setSource(@Nullable String source) {
        // Only keeps the parsed source and starts no load, unlike React Native, whose view takes
        // an array of sources and fetches the image through Fresco.
        imageSource = source == null ? null : new ImageSource(getContext(), source);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        ScalingUtils.ScaleType scaleType = mHierarchy.getActualImageScaleType();
        if (drawable != null && scaleType != null && drawable.getIntrinsicWidth() > 0) {
            scaleType.getTransform(mDrawMatrix, new Rect(0, 0, getWidth(), getHeight()),
                    drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), 0.5f, 0.5f);
            setImageMatrix(mDrawMatrix);
        }
        super.onDraw(canvas);
    }
}
