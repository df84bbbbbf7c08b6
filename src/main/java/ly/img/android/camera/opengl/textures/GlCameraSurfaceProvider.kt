/*
 * Answers a surface request: on first use it builds a SurfaceTexture on the camera texture's
 * handle, with the texture as frame listener, then gives the request a SurfaceTransformListener
 * and a Surface over that SurfaceTexture, kept in the texture's surfaceCache.
 */
package ly.img.android.camera.opengl.textures

import android.graphics.SurfaceTexture
import android.view.Surface

import androidx.camera.core.SurfaceRequest
import androidx.camera.core.m0

import java.util.concurrent.Executor

import ly.img.android.acs.Camera

class GlCameraSurfaceProvider(val glCameraTexture: GlCameraTexture, val executor: Executor, val camera: Camera) : m0.c {
  override fun a(request: SurfaceRequest) {
    if (this.glCameraTexture.surfaceTexture == null) {
      SurfaceTexture(glCameraTexture.textureHandle).apply {
        setOnFrameAvailableListener(glCameraTexture)
        glCameraTexture.surfaceTexture = this
        // Releases any cached Surface, so the cache holds no Surface over an older SurfaceTexture.
        glCameraTexture.surfaceCache.release()
      }
    }

    request.c(executor, SurfaceTransformListener(camera, request, glCameraTexture))

    glCameraTexture.surfaceCache {
      setCreate {
        Surface(glCameraTexture.surfaceTexture)
      }
      request.b(get(), executor, SurfaceRequestConsumer())
    }
  }
}
