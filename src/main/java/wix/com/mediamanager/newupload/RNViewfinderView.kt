/*
 * Shows the back camera's live preview in a PreviewView that fills this view. On attach it posts a
 * camera start, which gets the process camera provider asynchronously and binds a Preview use case
 * to the current activity's lifecycle. On detach it unbinds just that preview. Inside a React
 * Native context, it also sizes children that the preview view adds to this view's measured size.
 */
package wix.com.mediamanager.newupload

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleObserver

import com.facebook.react.uimanager.ThemedReactContext

import io.sentry.android.core.SentryLogcatAdapter

class RNViewfinderView : FrameLayout, LifecycleObserver {
    /**
     * Initialized before either constructor body runs, so both constructors can add it at full
     * size.
     */
    private val previewView = PreviewView(context)
    /**
     * Set together with boundPreview only after a successful bind, so onDetachedFromWindow unbinds
     * only what this view bound.
     */
    private var boundProvider: ProcessCameraProvider? = null
    private var boundPreview: Preview? = null

    constructor(context: Context) : super(context) {
        addView(previewView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        installHierarchyFitter(previewView)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        addView(previewView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        installHierarchyFitter(previewView)
    }

    /**
     * Only in a ThemedReactContext. Each child the preview view adds triggers an exact measure to
     * this view's measured width and height, then a layout at 0,0, so the child is sized without
     * waiting for a parent layout pass.
     */
    private fun installHierarchyFitter(view: ViewGroup) {
        if (context is ThemedReactContext) { //Ensure to run within RN env only
            view.setOnHierarchyChangeListener(object : OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View?, child: View?) {
                    // Re-measure and lay out the parent to this view's measured size
                    if (parent != null) {
                        parent.measure(
                            MeasureSpec.makeMeasureSpec(this@RNViewfinderView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(this@RNViewfinderView.getMeasuredHeight(), MeasureSpec.EXACTLY)
                        )
                    }

                    if (parent != null) {
                        parent.layout(0, 0, parent.measuredWidth, parent.measuredHeight)
                    }
                }

                override fun onChildViewRemoved(parent: View?, child: View?) = Unit
            })
        }
    }

    private fun startCamera(previewView: PreviewView) {
        // The provider arrives as a future. The listener runs on the main thread through the main
        // executor.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        cameraProviderFuture
            .addListener({
                val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()

                val preview: Preview = Preview.Builder().build()

                preview.setSurfaceProvider(previewView.surfaceProvider)

                val cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

                try {
                    // The future can complete after the view has been detached, and then nothing
                    // is bound.
                    if (!isAttachedToWindow) return@addListener
                    // Unbind use cases before rebinding
                    cameraProvider.unbindAll()

                    // Bind use cases to camera
                    cameraProvider.bindToLifecycle(
                        (context as ThemedReactContext).currentActivity!! as AppCompatActivity,
                        cameraSelector,
                        preview
                    )
                    boundProvider = cameraProvider
                    boundPreview = preview
                } catch (exception: Exception) {
                    // A missing current activity, an activity that is not an AppCompatActivity, or
                    // a failed bind is logged here, and the view stays without a preview.
                    SentryLogcatAdapter.e("RNViewfinderView", "Camera-lifecycle owner binding is failed", exception)
                }
            }, ContextCompat.getMainExecutor(context))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // post defers the start to the main thread's queue, after attachment has finished.
        previewView.post { startCamera(previewView) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unbinds only this view's preview. boundProvider is kept and reused by the next
        // successful bind.
        boundPreview?.let { boundProvider?.unbind(it) }
        boundPreview = null
    }
}
