// Stand-in for Fresco's ArrayDrawable: a drawable made of layers, drawn in order.
package com.facebook.drawee.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import androidx.annotation.Nullable;

/**
 * Built on LayerDrawable; Fresco's extends Drawable directly.
 */
public class ArrayDrawable extends LayerDrawable {
    public ArrayDrawable(Drawable[] layers) {
        super(layers);
    }

    @Nullable
    @Override
    public Drawable getDrawable(int index) {
        return super.getDrawable(index);
    }
}
