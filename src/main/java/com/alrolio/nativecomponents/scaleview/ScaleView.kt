/*
 * A React view for a full-screen image. When a ReactImageView child is added, it waits for that
 * child's first draw pass and runs the shared-element show transition. Only after the transition
 * ends or fails does it turn on zooming. From then on it takes every touch and feeds it to the
 * GestureDispatcher. The dispatcher's vertical-scroll and dismiss callbacks come back here: they
 * fade the background through ScrollBackgroundFader or send the dismiss event to JS with the id JS
 * set.
 */
package com.alrolio.nativecomponents.scaleview

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.alrolio.nativecomponents.scaleview.gestures.GestureDispatcher
import com.alrolio.nativecomponents.scaleview.react.DismissEventEmitter
import com.alrolio.nativecomponents.scaleview.sharedelement.SharedElementController
import com.alrolio.utilities.ViewUtils
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.views.image.ReactImageView

/**
 * A full-screen holder of one image: it opens with a shared-element transition from the image it
 * was started from, zooms and pans on gestures, and is dismissed by a vertical fling or drag, which
 * fades its background and tells JS through the dismiss event.
 */
@SuppressLint("ViewConstructor")
class ScaleView(
    context: ThemedReactContext,
    uiManager: UIManagerModule,
    private val dismissEventEmitter: DismissEventEmitter
) : FrameLayout(context), DismissListener, VerticalScrollListener {
    private val sharedElementController = SharedElementController(uiManager)
    /**
     * The dispatcher gets this view as its listener target, and the zoom initializer gets both the
     * dispatcher and this view.
     */
    private val gestureDispatcher = GestureDispatcher(context, this)
    private val zoomableImageInitializer = ZoomableImageInitializer(gestureDispatcher, this)
    private val scrollBackgroundFader = ScrollBackgroundFader(this, Color.BLACK)
    /**
     * Sent back with the dismiss event so JS can match it; null if JS never set it.
     */
    private var dismissEventId: String? = null
    /**
     * Stays -1 until JS passes the tag of the image the transition starts from.
     */
    private var fromImageTag = -1
    /**
     * The last image child found; null until one is added.
     */
    private var image: ReactImageView? = null

    init {
        // Black, like the colour given to the fader, so fading starts from what is shown.
        setBackgroundColor(Color.BLACK)
    }

    fun setDismissEventId(eventId: String?) {
        dismissEventId = eventId
    }

    fun setFromImageTag(tag: Int) {
        fromImageTag = tag
        sharedElementController.setFromImageTag(tag)
    }

    /** Driven by the shared-element animator: moves the image's interpolating scale type from 0 to 1. */
    fun setMatrixTransform(value: Float) {
        // Nothing happens before an image child exists, or when its scale type is not
        // interpolating.
        val image = image ?: return
        (image.hierarchy.actualImageScaleType as? ScalingUtils.InterpolatingScaleType)?.value = value
        image.invalidate()
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        // The added child itself when it is an image, otherwise an image found through
        // ViewUtils.findChildByClass. With neither, nothing changes.
        val image = child as? ReactImageView ?: ViewUtils.findChildByClass(this, ReactImageView::class.java) ?: return
        this.image = image
        // Deferred to the pre-draw pass, so the image is laid out when the transition reads it.
        ViewUtils.runOnPreDraw(image) {
            sharedElementController.show(image, object : SharedElementController.ShowListener {
                // A failed transition still enables zooming, so the view never stays without
                // gestures.
                override fun onError() {
                    initZoom(image)
                }

                override fun onShowTransitionEnd() {
                    initZoom(image)
                }
            })
        }
    }

    private fun initZoom(image: ReactImageView) {
        // The guard makes initialisation happen once even if more image children are added later.
        if (!zoomableImageInitializer.isInitialized) {
            zoomableImageInitializer.init(image)
        }
    }

    /**
     * Once zooming is ready, every touch is taken from the children and comes to onTouchEvent.
     * Before that, children get the touches.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = zoomableImageInitializer.isInitialized

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false before initialisation lets the touch fall through to views underneath.
        if (!zoomableImageInitializer.isInitialized) return false
        gestureDispatcher.handle(event)
        return true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Passes the source image's tag, still -1 if it was never set.
        sharedElementController.onDetachedFromWindow(fromImageTag)
    }

    override fun onDismissed() {
        // Fired when the dismiss animation ends, carrying the stored id.
        dismissEventEmitter.emitDismissEvent(dismissEventId)
    }

    override fun onDismissVerticalScroll(translation: Float) {
        // Here translation is a 0 to 1 fraction of the dismiss distance, not pixels.
        scrollBackgroundFader.setFraction(translation)
    }

    override fun onVerticalScroll(translation: Float) {
        // A raw pixel offset from dragging the unzoomed image.
        scrollBackgroundFader.onImageDyChanged(translation)
    }
}
