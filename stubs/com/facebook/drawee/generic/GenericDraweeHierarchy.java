// Stand-in for Fresco's GenericDraweeHierarchy: holds the scale type the image is drawn with; its view redraws on a change.
package com.facebook.drawee.generic;

import android.view.View;
import androidx.annotation.Nullable;
import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchy {
    @Nullable
    private ScalingUtils.ScaleType mActualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER;
    @Nullable
    private final View mOwner;

    public GenericDraweeHierarchy(@Nullable View owner) {
        mOwner = owner;
    }

    @Nullable
    public ScalingUtils.ScaleType getActualImageScaleType() {
        return mActualImageScaleType;
    }

    public void setActualImageScaleType(@Nullable ScalingUtils.ScaleType scaleType) {
        // Fresco applies it to the image's scaling drawable; here it is only stored.
        mActualImageScaleType = scaleType;
        if (mOwner != null) {
            mOwner.invalidate();
        }
    }
}
