package ly.img.android.acs.opengl.renderer

import android.opengl.GLES20
import android.opengl.Matrix

import androidx.camera.core.m0

import ly.img.android.acs.Camera
import ly.img.android.acs.GlCameraPreview
import ly.img.android.acs.IndexListener
import ly.img.android.camera.opengl.textures.GlCameraSurfaceProvider
import ly.img.android.camera.opengl.textures.GlCameraTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.CameraSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.preview.GlCameraDrawOperation
import ly.img.android.pesdk.backend.operator.preview.GlCameraInputCorrectionOperation
import ly.img.android.pesdk.backend.operator.preview.GlFilterOperation
import ly.img.android.pesdk.backend.operator.preview.GlScreenOperation
import ly.img.android.pesdk.backend.operator.preview.OperationManager
import ly.img.android.pesdk.utils.BufferCache

/**
 * @param camera The [ly.img.android.acs.Camera] class from which this renderer draws the frames
 * @param glCameraPreview The view which uses this renderer.
 * This param is used to invalidate the preview after a frame is received.
 */
class PreviewRenderer(
  val camera: Camera,
  val glCameraPreview: GlCameraPreview,
  val stateHandler: StateHandler,
) : IndexListener {


  /**
   * Written by the frame-available callback and read and cleared by the GL thread in onDrawFrame,
   * so reads must see the latest value.
   */
  @Volatile
  var frameAvailable = false

  /**
   * When set before the first draw, the new camera texture is registered with it as the surface
   * provider; setting it later has no effect until the texture is recreated.
   */
  var preview: m0? = null

  /** Model matrix, rotated by the device orientation. */
  private val modelMatrix = FloatArray(16)

  private val viewMatrix = FloatArray(16)

  private val surfaceTexMatrix = FloatArray(16)

  private val mvpMatrix = FloatArray(16)

  private val projectionMatrix = FloatArray(16)

  private val clearColor: FloatArray
    = stateHandler[CameraSettings::class.java].backgroundColor

  override fun onChange(orientation: Int) {
    // Offsets the device orientation by a quarter turn and wraps into 0..359, e.g. 0 gives 270 and
    // 90 gives 0.
    val rotation = (orientation + 270) % 360

    Matrix.setIdentityM(surfaceTexMatrix, 0)
    Matrix.setIdentityM(modelMatrix, 0)
    Matrix.rotateM(modelMatrix, 0, 180f, 0f, 0f, 1f)
    Matrix.scaleM(modelMatrix, 0, -1f, 1f, 1f)

    // Position the eye behind the origin.
    val eyeX = 0f
    val eyeY = 0f
    val eyeZ = 5f

    // We are looking toward the distance
    val lookX = 0f
    val lookY = 0f
    val lookZ = 0f

    // Set our up vector. This is where our head would be pointing were we holding the camera.
    val upX = 0f
    val upY = 1f
    val upZ = 0f

    // Set the view matrix. This matrix can be said to represent the camera position.
    // NOTE: In OpenGL 1, a ModelView matrix is used, which is a combination of a model and
    // view matrix. In OpenGL 2, we can keep track of these matrices separately if we choose.
    Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ)

    // Resets the model matrix again, so only the rotation below reaches the draw; the earlier
    // rotate and mirror steps are discarded.
    Matrix.setIdentityM(modelMatrix, 0)
    Matrix.rotateM(modelMatrix, 0, -rotation.toFloat(), 0f, 0f, 1f)
  }


  /**
   * The texture buffer for the external surface.
   */
  private val previewTextureCache = BufferCache<GlCameraTexture>({ glObject ->
    glObject.releaseGlContext()
  })

  /**
   * Contains the Preview Operation.
   */
  private val glOperatorCache: BufferCache<OperationManager> = BufferCache<OperationManager>({ operationManager ->
    operationManager.operations.run {
      // Each operation gives up its GL objects and leaves the state handler before the list is
      // emptied, so no released operation keeps receiving state events.
      forEach {
        it.releaseGlContext()
        operationManager.stateHandler.unregister(it)
      }
      clear()
    }
  })

  val surfaceView: GlCameraPreview? = glCameraPreview


  /**
   * Draws the current camera frame through the preview operations.
   */
  @Synchronized
  fun onDrawFrame() {
    try {

      // The texture is created lazily on the GL thread, because initGlContext needs a current GL
      // context.
      previewTextureCache {
        val cameraTexture = setCreate {
          GlCameraTexture().apply {
            setFilters(GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE)
            // The renderer is attached inside the texture's lock, so onFrameAvailable, which is
            // also synchronized on the texture, never sees the texture without its renderer.
            synchronized(this) {
              initGlContext()
              this.renderer = this@PreviewRenderer
            }
            preview?.also { currentPreview ->
              camera.runWithProvider {
                currentPreview.I(GlCameraSurfaceProvider(this, camera.executor, camera))
              }
            }
          }
        }

        val glInputTexture: GlTexture = cameraTexture.apply {
          setFilters(GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE)
        }

        // updateTexImage and the transform matrix are read only when a new frame arrived;
        // otherwise the last latched frame is drawn again.
        if (frameAvailable) {
          cameraTexture.surfaceTexture?.also {
            it.updateTexImage()
            glInputTexture.invalidate()
          }
          cameraTexture.surfaceTexture?.getTransformMatrix(surfaceTexMatrix)
          frameAvailable = false
        }

        GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3])

        // Builds view times model first, then projection times that, so the model is applied first
        // to a vertex.
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0)

        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0)


        val previewWidth = glCameraPreview.width
        val previewHeight = glCameraPreview.height

        glOperatorCache {
          // The operation chain is rebuilt only when the preview size differs from the one it was
          // built for, or when none exists yet.
          val isSameSize = glOperatorCache.get()?.let {
            it.width == previewWidth && it.height == previewHeight
          } ?: false
          setCreate(isSameSize) {
            OperationManager(stateHandler, previewWidth, previewHeight).apply {
              initOperations(
                GlCameraInputCorrectionOperation::class.java,
                GlFilterOperation::class.java,
                GlCameraDrawOperation::class.java
              )
            }
          }

          var glTexture: GlTexture = glInputTexture
          glOperatorCache.get()?.operations?.forEach {
            // Screen operations reuse their output texture instead of allocating a new one each
            // frame.
            if (it is GlScreenOperation) {
              it.reuseOutput = true
              glTexture = it.run(glTexture)
            } else {
              glTexture = it.run(glTexture)
            }
          }
        }
      }

    } finally {
      // Cleared even when drawing throws, so a later request can still schedule a redraw.
      surfaceView?.setRenderRequested(false)
    }
  }

}
