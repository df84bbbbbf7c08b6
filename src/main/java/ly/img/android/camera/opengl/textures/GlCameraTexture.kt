package ly.img.android.camera.opengl.textures

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.view.Surface

import io.sentry.android.core.SentryLogcatAdapter

import ly.img.android.acs.opengl.renderer.PreviewRenderer
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.utils.BufferCache

/**
 * Implementation of a GlTexture to get data from the camera feature.
 * It represents the texture as extern oes surface.
 */
class GlCameraTexture : GlTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES), SurfaceTexture.OnFrameAvailableListener {

  /**
   * The [SurfaceTexture] that receives the camera frames, created in [GlCameraSurfaceProvider].
   */
  var surfaceTexture: SurfaceTexture? = null

  var renderer: PreviewRenderer? = null

  var width: Int = 0
  var height = 0

  /**
   * [Surface] for the [SurfaceTexture], used in [GlCameraSurfaceProvider].
   */
  val surfaceCache = BufferCache<Surface>({
    try {
      it.release()
    } catch (exception: Exception) {
      SentryLogcatAdapter.e("GlCameraTexture", "surfaceCache", exception)
    }
  })


  override fun getTextureHeight(): Int = height

  override fun getTextureWidth(): Int = width

  override fun isExternalTexture(): Boolean {
    return true
  }

  override fun onBind(textureUnit: Int) {
    setFilters(minFilter, magFilter, wrapS, wrapT)
  }

  /**
   * Locks the texture, then the renderer, the same order as onDrawFrame's texture-creation block
   * while it holds the renderer lock.
   */
  @Synchronized
  override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
    // Throws if a frame arrives before a renderer has been attached.
    renderer!!.apply {
      synchronized(this) {
        frameAvailable = true
        surfaceView!!.invalidateUi()
      }
    }
  }

  override fun onRelease() {
    super.onRelease()
    // The Surface is released before the listener is removed, so the cached Surface never outlives
    // its SurfaceTexture.
    if (surfaceTexture != null) {
      surfaceCache.release()
      surfaceTexture!!.setOnFrameAvailableListener(null)
      surfaceTexture = null
    }
  }
}
