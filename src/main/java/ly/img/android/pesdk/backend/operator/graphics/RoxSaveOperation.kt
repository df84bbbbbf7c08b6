/*
 * Runs the export inside the GL operation chain and shows a live preview. While
 * EditorSaveState.isSaving is set, each doOperation call makes sure a saver exists, runs one chunk
 * of its work, draws any finished texture to the preview and flags the operation dirty so that
 * another call follows. When the saver finishes, it saves the edit, posts the save callback,
 * clears the gallery pending flag, dispatches EXPORT_DONE and releases the GL supervisor. When not
 * saving, it returns the source texture at view size. Two counters shared by all instances decide
 * whether the saver runs at low priority.
 */
package ly.img.android.pesdk.backend.operator.graphics

import android.content.ContentValues
import android.os.Build
import androidx.annotation.Keep
import java.util.concurrent.atomic.AtomicInteger
import ly.img.android.SdkUtils
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlViewport
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.ParcelableHolder
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveCallbackTask
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.operator.rox.models.Request2
import ly.img.android.pesdk.backend.operator.rox.models.RoxLayerModel
import ly.img.android.pesdk.backend.operator.rox.saver.AbstractRoxSaver
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverJPEG
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverPNG
import ly.img.android.pesdk.utils.ThreadUtils

@Keep
open class RoxSaveOperation : RoxGlOperation() {

  companion object {

    /**
     * Registers a running background encoding task.
     * Release it with [releaseBackgroundEncoding] as soon as the task is done.
     */
    @JvmStatic
    fun acquireBackgroundEncoding() {
      backgroundTaskCount.incrementAndGet()
    }

    /**
     * Releases a background encoding task registered by [acquireBackgroundEncoding].
     */
    @JvmStatic
    fun releaseBackgroundEncoding() {
      backgroundTaskCount.decrementAndGet()
    }

    /**
     * Return true if at least one background encoding task is registered.
     */
    @JvmStatic
    fun backgroundEncodingIsRunning(): Boolean {
      return backgroundTaskCount.get() > 0
    }

    /**
     * Public counter of low priority requests. It only takes effect while backgroundTaskCount is
     * also above zero and the editor is not snapping. Acquire and release calls must be paired, or
     * the count stays raised.
     */
    @JvmField
    val instancedForceLowPriority = AtomicInteger(0)

    /**
     * Requests low priority export rendering while a background encoding task is registered,
     * see [acquireBackgroundEncoding].
     * Release it with [releaseLowPriorityBackgroundEncoding].
     */
    @JvmStatic
    fun acquireLowPriorityBackgroundEncoding() {
      instancedForceLowPriority.incrementAndGet()
    }

    /**
     * Releases a request made by [acquireLowPriorityBackgroundEncoding].
     */
    @JvmStatic
    fun releaseLowPriorityBackgroundEncoding() {
      instancedForceLowPriority.decrementAndGet()
    }

    /**
     * Read directly by doOperation as well as by backgroundEncodingIsRunning.
     */
    private val backgroundTaskCount = AtomicInteger(0)

  }

  /**
   * Set by onRelease. The next doOperation consumes it and tells the saver that a new GL context
   * exists.
   */
  private var contextLost: Boolean = false
  override val estimatedMemoryConsumptionFactor: Float = 0f
  private val loadState: LoadState
    by lazy { stateHandler.getState(LoadState::class.java) }

  private val showState: EditorShowState
    by lazy { stateHandler.getState(EditorShowState::class.java) }

  private val saveState: EditorSaveState
    by lazy { stateHandler.getState(EditorSaveState::class.java) }

  private val saveSettings: SaveSettings
    by lazy { stateHandler.getState(SaveSettings::class.java) }

  private val editorSaveState: EditorSaveState
    by lazy { stateHandler.getState(EditorSaveState::class.java) }

  private val screenShape: GlRect
    by SetupInit { GlRect() }
  private val drawToScreenProgram: GlProgramShapeDraw by SetupInit { GlProgramShapeDraw() }

  /**
   * True from the first saving pass until the saver finishes. It makes sure the GL supervisor is
   * acquired only once per export and released only once.
   */
  private var isStarted = false

  /**
   * Builds a saver only if none is stored, so it is created once per export. Video sources load
   * the video saver by reflection with this operation as the constructor argument. Any failure,
   * such as the class being absent, falls back to a PNG saver. Images use the resolved export
   * format, and any format other than PNG or JPEG throws.
   */
  private fun initSaver() {
    if (saveState.roxSaver == null) {
      val saveState = saveState

      saveState.roxSaver = if (loadState.sourceType === LoadState.SourceType.VIDEO) {
        try {
          Class.forName("ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverVideo").getConstructor(
              RoxSaveOperation::class.java).newInstance(this) as AbstractRoxSaver
        } catch (e: Exception) {
          RoxSaverPNG(this) // Fallback save static image
        }
      } else when (editorSaveState.resolveExportFormat()) {
        ExportFormat.IMAGE_PNG -> RoxSaverPNG(this)
        ExportFormat.IMAGE_JPEG -> RoxSaverJPEG(this)
        else -> throw RuntimeException("Can not save unknown format")
      }

    }
  }

  override fun doOperation(requested: RoxLayerModel): GlTexture? {
    if (contextLost) {
      contextLost = false
      // The saver rebuilds its GL resources before it does more work.
      saveState.roxSaver?.onGlContextCreated()
    }

    if (editorSaveState.isSaving) {
      if (!isStarted) {
        isStarted = true
        // Headless renders never take the supervisor, and the release below uses the same check.
        if (!isHeadlessRendered)
          ThreadUtils.glSupervisorInstance.acquire()
        initSaver()
      }

      // Defined because initSaver either sets a saver or throws.
      val saver = saveState.roxSaver ?: throw RuntimeException("Export Saver lost")

      // Re-evaluated on every chunk, so priority follows the counters while the export runs.
      saver.setLowPriority(
          !showState.isSnapping &&
              instancedForceLowPriority.get() > 0 &&
              backgroundTaskCount.get() > 0)

      // Returns a texture only when there is something finished to preview, so null just means no
      // preview update.
      val finalizedTexture = saver.doAChunkOfWork()
      if (finalizedTexture != null) {
        showTextureInPreview(finalizedTexture)
      }

      if (saver.isFinished) {
        saveSettings.getProduct().saveEdit()

        val editorSaveState = editorSaveState
        if (editorSaveState.saveHandler != null) {
          val source = editorSaveState.getState(LoadSettings::class.java).source
          val outputUri = editorSaveState.outputUri
          val handler = stateHandler
          // Posted to the main thread with the source and output captured now, and only when a
          // save handler is registered.
          ThreadUtils.runOnMainThread(SaveCallbackTask(editorSaveState, handler, source, outputUri))
        }
        editorSaveState.isSaving = false
        val outputUri = editorSaveState.outputUri
        val settings = editorSaveState.getStateOf(SaveSettings::class)
        // Clear the pending flag of the gallery entry
        if (settings.outputType == OutputType.GALLERY_URI && outputUri != null) {
          // The is_pending column of MediaStore exists only on API 29 and higher. Setting it to 0
          // publishes the entry, and failures are ignored so that the export still completes.
          if (Build.VERSION.SDK_INT >= 29) {
            val values = ContentValues()
            values.put("is_pending", 0)
            try {
              SdkUtils.getAppContext().contentResolver.update(outputUri, values, null, null)
            } catch (e: Throwable) {
            }
          }
        }
        editorSaveState.dispatchEvent("EditorSaveState.EXPORT_DONE", false)

        if (isStarted) {
          isStarted = false
          if (!isHeadlessRendered)
            ThreadUtils.releaseGlSupervisor()
        }
        // Clearing the saver makes initSaver build a fresh one for the next export.
        saveState.roxSaver = null

      } else {
        // Schedules another pass so that the next chunk runs.
        flagAsDirty()
      }
    } else {
      // If we are not exporting we will show a preview as soon we get an update request.
      val request = Request2.requestPool.obtainFrom(requested)
      request.previewMode = false
      // A region from (0,0) to the view size, for example 1080x1920, asks for the source scaled to
      // the screen. The pooled rect and request are recycled right after use.
      val viewRect = MultiRect.obtainWithInts(0, 0, showState.viewRect.width(), showState.viewRect.height())
      request.setRegion(viewRect)
      viewRect.recycle()
      val sourceAsTexture = requestSourceAsTexture(request)
      request.recycle()
      return sourceAsTexture
    }
    // Nothing is passed on while saving, because output goes to the preview and the saver.
    return null
  }

  /**
   * Draws the texture onto the preview ground if one is still referenced. The shape is only
   * recomputed when destination is null. Otherwise the shape from the earlier call is reused.
   */
  fun showTextureInPreview(texture: GlTexture, destination: MultiRect? = null) {
    val glGround = showState.glGroundRef.get()
    if (glGround != null) {
      val tempRect = screenShape
      val program = drawToScreenProgram

      if (destination == null) {
        // The holder collects the crop and fitted rects so that one recycle call at the end
        // returns them both.
        val holder = ParcelableHolder.pool.obtain()!!
        // Get crop rect
        val crop = showState.getTransformedCropRect()
        holder.setNext(crop)
        // Calc centered rect
        val availBounds = MultiRect.obtainFitted(
            crop.width().toDouble(), crop.height().toDouble(),
            showState.viewRect.width().toDouble(), showState.viewRect.height().toDouble()
        )
        holder.setNext(availBounds)

        // Flip the bounds
        availBounds.set(availBounds.left, availBounds.bottom, availBounds.right, availBounds.top)

        // Needs a bound GlViewport and throws without one. Its size maps the fitted rect into
        // viewport coordinates.
        val viewportWidth = (GlViewport.current?.rect ?: throw IllegalStateException("No current Viewport")).width()
        val viewportHeight = (GlViewport.current?.rect ?: throw IllegalStateException("No current Viewport")).height()
        tempRect.setShape(
            availBounds, null,
            android.graphics.RectF(0f, 0f, viewportWidth.toFloat(), viewportHeight.toFloat())
        )
        holder.recycle()
      }

      tempRect.enable(program)
      program.bindImage(texture)
      tempRect.draw()
      tempRect.disable()
    }
  }

  override fun glSetup(): Boolean {
    return true
  }

  override fun onRebound() {
    super.onRebound()
  }

  override fun onRelease() {
    super.onRelease()
    // Marks the context as lost so that doOperation can restore the saver once GL is available
    // again.
    contextLost = true
    saveState.roxSaver?.onGlContextDestroyed()
  }

}
