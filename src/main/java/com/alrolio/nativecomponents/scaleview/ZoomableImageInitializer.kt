/*
 * Connects a React image view to the gesture dispatcher by giving it an ImageViewTransformer. It
 * then replaces the image's Fresco scale type with the one that ScaleTypeFactory builds from the
 * current type. isInitialized becomes true only after that replacement, and nothing here resets
 * it.
 */
package com.alrolio.nativecomponents.scaleview

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.react.views.image.ReactImageView
import com.alrolio.nativecomponents.scaleview.gestures.GestureDispatcher
import com.alrolio.nativecomponents.scaleview.gestures.scale.types.ScaleTypeFactory
import com.alrolio.nativecomponents.scaleview.gestures.transformers.GestureTransformer
import com.alrolio.nativecomponents.scaleview.gestures.transformers.ImageViewTransformer

class ZoomableImageInitializer(private val gestureHandler: GestureDispatcher, private val verticalScrollListener: VerticalScrollListener) {
    var isInitialized = false
        private set

    fun init(child: ReactImageView?) {
        // The transformer is installed even when child is null; in that case only the scale-type
        // step is skipped.
        val transformer: GestureTransformer = ImageViewTransformer(child, verticalScrollListener)
        gestureHandler.setViewTransformer(transformer)

        val hierarchy: GenericDraweeHierarchy? = child?.getHierarchy()
        if (hierarchy != null) {
            val drawable: ScalingUtils.ScaleType? = hierarchy.actualImageScaleType
            if (drawable != null) {
                hierarchy.setActualImageScaleType(ScaleTypeFactory.create(drawable))
                isInitialized = true
            }
        }
    }
}
