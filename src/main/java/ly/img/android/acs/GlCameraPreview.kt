/*
 * Connects a TextureView's surface to the shared Camera. When the surface becomes available it is
 * set as the camera's preview texture, and when it is destroyed the texture is detached. Size
 * changes and frame updates are ignored.
 */
package ly.img.android.acs

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.TextureView

/**
 * The view the camera preview is shown in: hands its surface to the [Camera] while it has one.
 */
class GlCameraPreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextureView(context, attrs), TextureView.SurfaceTextureListener {

    val camera: Camera = Camera.getInstance(context)

    init {
        surfaceTextureListener = this
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        camera.setPreviewTexture(surface)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        camera.setPreviewTexture(null)
        // Returning true lets the TextureView release the surface, since the camera no longer
        // draws to it.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }
}
