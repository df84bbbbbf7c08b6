/*
 * Shows a destination image using a shared-element transition from a source image. setFromImageTag
 * stores the source's React tag. show() then either reports onError for a negative tag or resolves
 * the tag through ViewFinder and starts a SharedElementAnimator. The running animator is kept so
 * onDetachedFromWindow can cancel it and make the source image visible again.
 */
package com.alrolio.nativecomponents.scaleview.sharedelement

import android.view.View
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.views.image.ReactImageView
import com.alrolio.nativecomponents.scaleview.ScaleView
import com.alrolio.nativecomponents.scaleview.ViewCallback
import com.alrolio.nativecomponents.scaleview.ViewFinder

class SharedElementController (private val uiManagerModule: UIManagerModule) {

    /**
     * The default of 0 passes the >= 0 check, so show() attempts a lookup even when no tag was
     * set.
     */
    private var fromImageTag = 0
    private var transition: SharedElementAnimator? = null

    interface ShowListener {
        fun onError()
        fun onShowTransitionEnd()
    }

    class ShowImageCallback : ViewCallback<ReactImageView>() {
        override fun run(fromImage: ReactImageView) {
            fromImage.visibility = View.VISIBLE
        }
    }

    private fun canShowWithSharedElementTransition(): Boolean {
        return fromImageTag >= 0
    }

    private fun showWithTransition(toImage: ReactImageView, listener: ShowListener) {
        ViewFinder<ReactImageView>(uiManagerModule).performOnView(fromImageTag, listener, ReactImageView::class.java, object : ViewCallback<ReactImageView>() {
            override fun run(fromImage: ReactImageView) {
                // The destination's parent must be a ScaleView; any other parent throws
                // ClassCastException at this cast.
                transition = SharedElementAnimator((toImage.parent as ScaleView), fromImage, toImage)
                transition!!.start(listener)
            }
        })
    }

    fun onDetachedFromWindow(fromImageTag: Int) {
        // When a running transition is cancelled, make the source image visible again
        transition?.cancel(Runnable {
            ViewFinder<ReactImageView>(uiManagerModule).performOnView(fromImageTag, NoOpShowListener(), ReactImageView::class.java, ShowImageCallback())
        })
    }

    fun setFromImageTag(fromImageTag: Int) {
        this.fromImageTag = fromImageTag
    }

    fun show(image: ReactImageView, listener: ShowListener) {
        if (canShowWithSharedElementTransition()) {
            showWithTransition(image, listener)
        } else {
            listener.onError()
        }
    }
}
