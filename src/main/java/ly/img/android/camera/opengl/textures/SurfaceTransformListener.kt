package ly.img.android.camera.opengl.textures

import androidx.camera.core.SurfaceRequest
import androidx.camera.core.l

import ly.img.android.acs.Camera

/**
 * Forwards the surface transformation to the camera and resizes the texture buffer
 * to the requested resolution.
 */
class SurfaceTransformListener(val camera: Camera, val surfaceRequest: SurfaceRequest, val glCameraTexture: GlCameraTexture) : SurfaceRequest.d {

  override fun a(transformation: l) {
    val rotation = (transformation.b)

    val size = surfaceRequest.b

    // Height is passed before width.
    camera.transformationCallback.invoke(rotation, size.height, size.width)

    glCameraTexture.apply {
      width = size.width
      height = size.height
      // Width and height are set first, so the buffer size and getTextureWidth or getTextureHeight
      // report the same resolution.
      surfaceTexture?.setDefaultBufferSize(glCameraTexture.width, height)
    }
  }
}
