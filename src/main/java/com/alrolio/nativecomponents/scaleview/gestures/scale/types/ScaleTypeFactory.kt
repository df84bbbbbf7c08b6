/*
 * Maps a Fresco scale type to this package's zoomable ScaleType, accepting only fit-center.
 */
package com.alrolio.nativecomponents.scaleview.gestures.scale.types

import com.facebook.drawee.drawable.ScalingUtils

object ScaleTypeFactory {
    fun create(orig: ScalingUtils.ScaleType?): ScaleType {
        // The check compares the string form of orig, so a null orig becomes "null" and also
        // throws.
        if ("$orig" != "fit_center") {
            throw RuntimeException("Unsupported scale type: " + orig + "\nOnly `resizeMode: 'contain'` is supported.")
        }
        return FitCenterScaleType(orig)
    }
}
