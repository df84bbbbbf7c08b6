/*
 * Lays the camera preview under any other children and ties the shared Camera to the host screen:
 * the host calls onResume to open the camera and onPause to release it, while the preview view
 * attaches its own surface.
 */
package ly.img.android.acs

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * The camera area of the camera screen: holds the [GlCameraPreview] beneath its other children and
 * starts and stops the [Camera] with the screen.
 */
class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val camera: Camera = Camera.getInstance(context)

    val preview = GlCameraPreview(context).also {
        // Index 0 puts the preview beneath the other children.
        addView(it, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /** Opens the camera; false if it could not be opened. */
    fun onResume(): Boolean = camera.open()

    fun onPause() {
        camera.release()
    }
}
