/*
 * Hosts the editor screen around a shared StateHandler, which every method reads settings from and
 * writes events to. onCreate reads the handler, applies the orientation, calls super and inflates
 * the layout, and loadContentView registers the activity for state events until onDestroy
 * unregisters it. Saving passes through checkIfExportCanStart, a delayed StartExportTask, both
 * internalStartExport overloads and onResultReady. OnResultSavingTask then builds the
 * EditorSDKResult, delivers it and finishes. closeEditor delivers a CANCELED result and deletes
 * temp files once the handler's reference count falls to zero. Toolbar buttons and back presses
 * are routed to UiStateMenu.
 */
package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.alrolio.android.R
import ly.img.android.Feature
import ly.img.android.IMGLYProduct
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.pesdk.backend.model.EditorSDKResult
import ly.img.android.pesdk.backend.model.constant.OutputMode
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ExportRunnable
import ly.img.android.pesdk.backend.model.state.SaveCallback
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.operator.graphics.RoxSaveOperation
import ly.img.android.pesdk.backend.operator.headless.RenderServiceLoader
import ly.img.android.pesdk.ui.model.state.UIConfigScreenOrientation
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.utils.PermissionRequestTask
import ly.img.android.pesdk.ui.utils.PermissionUtils
import ly.img.android.pesdk.ui.widgets.ConfirmPopupView
import ly.img.android.pesdk.ui.widgets.ErrorPopupView
import ly.img.android.pesdk.ui.widgets.ErrorCallbackHolder
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TimeUtils
import ly.img.android.pesdk.utils.UriHelper
import ly.img.android.pesdk.ui.activity.ActivityIntentBase.PermissionDelegator
import kotlin.math.abs

/**
 * Activity hosting the editor.
 */
open class EditorActivity : ImgLyActivity() {

  /**
   * The view that every error and confirm popup attaches to; it falls back to the window decor
   * view when the layout has no R.id.rootView. It is assigned in loadContentView, so popups can
   * only be shown after that call.
   */
  private lateinit var rootView: View
  /**
   * Cached in loadContentView and used by the toolbar handlers, back handling and forced tool
   * opening.
   */
  private lateinit var menuState: UiStateMenu

  /**
   * This is the layout of the editor. If you like to change the layout you can change it with
   * [setLayoutResource].
   *
   *
   * **NOTE**: If your layout has different elements, make sure you provide the same Ids as we do.
   */
  @LayoutRes
  private var layoutResource: Int = R.layout.imgly_activity_photo_editor

  /**
   * Returns the layout resource.
   *
   * @return Layout resource
   */
  open fun getLayoutResource() = layoutResource

  /**
   * Only takes effect the next time loadContentView runs, because that is where getLayoutResource
   * is read. A subclass that overrides getLayoutResource bypasses this field.
   */
  open fun setLayoutResource(layoutResource: Int) {
    this.layoutResource = layoutResource
  }

  /**
   * Index of the next entry in initialTools that openForceTool opens. It increments after each
   * opened tool, so each entry opens once and in order. Once it is past the end, getOrNull yields
   * null and nothing opens.
   */
  private var initialToolRound: Int = 0

  /**
   * Built once, on first access. Later changes to trim, crop or menu settings do not change it.
   * The order is the trim or composition tool, then the transform tool, then the configured
   * initial tool.
   */
  private val initialTools: List<String> by lazy {
    ArrayList<String>().apply {
      // Tool classes may be missing if the feature module is not included.
      try {
        if (stateHandler.product.hasFeature(Feature.TRIM)) {
          // Composition wins over trim when the product has both features. Being lazy, it is
          // evaluated only in the branches that add it.
          val tool by lazy<String?> {
            if (stateHandler.product.hasFeature(Feature.COMPOSITION)) "imgly_tool_composition" else "imgly_tool_trim"
          }

          val trimSettings = stateHandler[TrimSettings::class]
          // ALWAYS adds the tool unconditionally. IF_NEEDED adds it only when the video is longer
          // than maxTrimNano. For example, a 90_000_000_000 ns video with a 60_000_000_000 ns
          // limit gets the tool, and a 30 s video does not.
          when (trimSettings.forceTrim) {
            TrimSettings.ForceTrim.ALWAYS -> tool?.let { toolId -> add(toolId) }
            TrimSettings.ForceTrim.IF_NEEDED ->
              tool?.takeIf {
                stateHandler[VideoState::class].durationNano > trimSettings.maxTrimNano
              }?.let { toolId ->
                add(toolId)
              }
            else -> Unit
          }
        }
      } catch (e: NoClassDefFoundError) {
      }
      try {
        if (stateHandler.product.hasFeature(Feature.TRANSFORM)) {
          val aspectConfig = stateHandler[UiConfigAspect::class]
          when (aspectConfig.forceCrop) {
            UiConfigAspect.ForceCrop.SHOW_TOOL_ALWAYS -> add(UiConfigMainMenu.transformToolId)
            // Compares the crop that is actually applied with the configured aspect. Free aspects
            // never force the tool.
            UiConfigAspect.ForceCrop.SHOW_TOOL_WHEN_CROP_UNMATCHED -> {
              val settings = stateHandler.getSettingsModel(TransformSettings::class.java)
              val cropAspectRatio = settings.effectiveAspect
              val cropRatio =
                MultiRect.obtain().run {
                  settings.computeCropRect(this, settings.imageRect, false)
                  val cropRatio = width() / height()
                  recycle()
                  cropRatio
                }
              // A tolerance of 0.01 absorbs rounding. With a 16:9 aspect (about 1.778) and a
              // 1600x1000 crop (1.6), the difference is 0.178, so the transform tool is added.
              if (!cropAspectRatio.isFree &&
                abs(cropAspectRatio.aspectRatio.toFloat() - cropRatio) > 0.01
              ) {
                add(UiConfigMainMenu.transformToolId)
              }
            }
            else -> Unit
          }
        }
      } catch (e: NoClassDefFoundError) {
      }

      // Appended last, so any forced trim or crop step opens before the configured start tool.
      stateHandler[UiConfigMainMenu::class].initialToolValue?.let { add(it) }
    }
  }

  /**
   * System.identityHashCode(null) is 0, so the task name is always "startExport0".
   */
  private val startExportRunnable: ThreadUtils.DelayedTask =
    StartExportTask("startExport" + System.identityHashCode(null), this)

  /**
   * The state handler must be read first, because setScreenOrientation reads its config. Setting
   * the orientation before super.onCreate applies it before the window is built.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    readStateHandler(savedInstanceState)
    setScreenOrientation()
    super.onCreate(savedInstanceState)
    loadContentView()

    // IS_READY is dispatched only when no custom non-configuration instance was retained from a
    // previous instance of this activity.
    if (lastCustomNonConfigurationInstance == null) {
      stateHandler[EditorShowState::class].apply {
        isReady = true
        dispatchEvent("EditorShowState.IS_READY", false)
      }
    }
  }

  /**
   * Loads the content view and applies the current theme. You should call this always if you
   * reset the layout.
   *
   * @see setContentView
   */
  open fun loadContentView() {
    // The theme must be set before setContentView so the inflated views resolve its attributes.
    setTheme(stateHandler[UiConfigTheme::class].getTheme())

    stateHandler[LayerListSettings::class].updateBackgroundColor()
    setContentView(getLayoutResource())
    rootView =
      findViewById<View>(R.id.rootView) ?: window.decorView
    menuState = stateHandler[UiStateMenu::class]
    // Registers this activity for state events. onDestroy unregisters it.
    stateHandler.register(this)
  }

  public override fun onResume() {
    super.onResume()
    // Paired with the decrement in onPause, so the shared counter stays balanced across resume and
    // pause cycles.
    RoxSaveOperation.instancedForceLowPriority.incrementAndGet()
    try {
      // Provider failures, including absent classes, are swallowed so that resuming always
      // completes.
      stateHandler[SmartStickerConfig::class].startProvider()
    } catch (e: NoClassDefFoundError) {
    } catch (e: Exception) {
    }
  }

  override fun onPause() {
    super.onPause()
    try {
      // Mirrors onResume. Failures are ignored so that pausing always completes.
      stateHandler[SmartStickerConfig::class].stopProvider()
    } catch (e: NoClassDefFoundError) {
    } catch (e: Exception) {
    }
    RoxSaveOperation.instancedForceLowPriority.decrementAndGet()
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Passes every permission result on to PermissionUtils as well as to the superclass.
    PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  /**
   * Show the error popup. After confirming the popup this Activity will be closed.
   *
   * @return Returns `true` if a popup was shown else `false`.
   */
  open fun showContentToShortError(closeEditor: Boolean): Boolean {
    // Applies only to the video product with a source that is not broken. An image editor or a
    // broken load returns false without any popup.
    if (getProduct() == IMGLYProduct.VESDK && !stateHandler[LoadState::class].isBroken) {
      val settings = stateHandler[TrimSettings::class]
      val state = stateHandler[VideoState::class]
      // For example, with minDurationNano at 1 s, a 0.5 s video reaches the popup unless
      // composition can add clips.
      if (state.durationNano < settings.minDurationNano) {
        try {
          val composition = stateHandler[UiConfigComposition::class]
          // Returning false here lets checkIfExportCanStart offer the composition tool instead of
          // closing the editor.
          if (stateHandler.product.hasFeature(Feature.COMPOSITION) && composition.allowAddVideoClips) {
            return false
          }
        } catch (e: NoClassDefFoundError) {
        }

        ErrorPopupView(this@EditorActivity).apply {
          errorCallback =
            ErrorCallbackHolder { clickedOk ->
              if (clickedOk) {
                // Only the OK button closes the editor. Dismissing the popup leaves it open.
                this@EditorActivity.closeEditor()
              }
            }
          showError(
            this@EditorActivity.rootView,
            getString(R.string.pesdk_editor_title_videoTooShortAlert),
            getString(
              R.string.pesdk_editor_text_videoTooShortAlert,
              TimeUtils.formatNanos(settings.minDurationNano)
            )
          )
        }
        return true
      }
    }
    return false
  }

  /**
   * Shows an error popup; confirming it closes the editor.
   */
  open fun showLoadingErrorDialogIfNecessary() {
    // Has no conditions of its own; every call shows the popup.
    ErrorPopupView(this@EditorActivity).apply {
      errorCallback =
        ErrorCallbackHolder { clickedOk ->
          if (clickedOk) {
            closeEditor()
          }
        }
      showError(
        this@EditorActivity.rootView,
        getString(R.string.pesdk_editor_title_somethingWentWrongAlert),
        getString(R.string.pesdk_editor_text_somethingWentWrongAlert)
      )
    }
  }

  /**
   * Validates and starts the export.
   *
   * See [startExportRunnable]
   */
  open fun onSaveClicked() {
    try {
      if (checkIfExportCanStart()) {
        // Locks the current rotation for the export. exportUriError restores the configured
        // orientation through setScreenOrientation.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        // Export starts later on the ThreadUtils task queue, not inside this click.
        ThreadUtils.currentInstance.value.addTask(startExportRunnable)
      }
    } catch (e: NoClassDefFoundError) {
    }
  }

  private fun checkIfExportCanStart(): Boolean {
    // Only video sources are length-checked; every other source type may always export.
    if (stateHandler[LoadState::class].sourceType == LoadState.SourceType.VIDEO) {
      val settings = stateHandler[TrimSettings::class]
      // An endTime of 0 or less means the trim runs to the end of the video. For example, endTime
      // 0, duration 10 s and startTime 9.5 s give 0.5 s, which fails a 1 s minimum.
      val videoLength =
        settings.endTime.takeIf { it > 0 } ?: settings.getStateOf(VideoState::class).durationNano

      if (videoLength - settings.startTime < settings.minDurationNano) {
        // If the error popup was already shown, nothing else is shown. Otherwise a dialog offers
        // to switch to the composition tool.
        if (!showContentToShortError(false)) {
          ConfirmPopupView(this@EditorActivity).run {
            setConfirmListener { value ->
              if (value) {
                menuState.replaceActiveTool("imgly_tool_composition")
              }
            }
            showDialog(
              this@EditorActivity.rootView,
              getString(R.string.pesdk_editor_title_compositionTooShort),
              getString(
                R.string.pesdk_editor_text_compositionTooShort,
                TimeUtils.formatNanos(settings.minDurationNano)
              ),
              getString(R.string.pesdk_editor_compositionToShort_ok),
              getString(R.string.pesdk_editor_compositionToShort_cancel)
            )
          }
        }
        // Export is blocked on both paths. Whichever dialog was shown handles the next step.
        return false
      }
    }
    return true
  }

  /**
   * Cancel passes true to leaveTool, and Accept passes false.
   */
  open fun onCancelClicked() {
    menuState.leaveTool(true)
  }

  open fun onAcceptClicked() {
    menuState.leaveTool(false)
  }

  open fun onCloseClicked() {
    val stateHandler = stateHandler
    val settings = stateHandler[UiConfigMainMenu::class]
    if (settings.showConfirmCloseDialog) {
      // The level passed to hasChanges is 1 in single tool mode and 0 otherwise.
      val historyLevel = if (settings.isSingleToolMode) 1 else 0
      // Broken sources and sources with no changes at that level close at once, without a
      // confirmation.
      if (stateHandler.getStateModel(LoadState::class.java).sourceType != LoadState.SourceType.BROKEN &&
        stateHandler.getStateModel(HistoryState::class.java).hasChanges(historyLevel)
      ) {
        ConfirmPopupView(this).apply {
          setConfirmListener { value ->
            if (value) {
              closeEditor()
            }
          }
          showDialog(
            this@EditorActivity.rootView,
            null,
            getString(
              if (getProduct() == IMGLYProduct.VESDK) R.string.pesdk_editor_text_closeVideoEditorAlert
              else R.string.pesdk_editor_text_closeImageEditorAlert
            ),
            null,
            null
          )
        }
        return
      }
    }
    closeEditor()
  }

  override fun onBackPressed() {
    // An open confirm popup takes the back press first, and it is resolved through the popup's own
    // click handler.
    val popup = (rootView as ViewGroup).findViewById<View>(R.id.confirmCancelDialogId) as? ConfirmPopupView
    if (popup != null) {
      popup.clickHandler.onClick(popup)
      return
    }
    val activeTool = menuState.activeToolData
    // When the active tool's id equals menuState.toolId, back is handled as closing the editor.
    if (activeTool.id == menuState.toolId) {
      menuState.onCloseClicked()
      return
    }
    // Otherwise back cancels a cancelable panel and accepts any other panel.
    if (menuState.activePanel.isCancelable) {
      menuState.dispatchEvent("UiStateMenu.CANCEL_CLICKED", false)
    } else {
      menuState.dispatchEvent("UiStateMenu.ACCEPT_CLICKED", false)
    }
  }

  /**
   * Updates the layer settings to have no selected layers when entering the main menu, unless the
   * editor runs in single tool mode. This can be redefined by sub-classes to manipulate the layer
   * settings accordingly to their needs.
   *
   * @param layerListSettings the layer settings
   */
  open fun onEnterMainMenu(layerListSettings: LayerListSettings) {
    // In single tool mode the current layer selection is kept.
    if (stateHandler[UiConfigMainMenu::class].isSingleToolMode) {
      return
    }
    layerListSettings.selectedLayer = null
  }

  /**
   * @param stateHandler [StateHandler] currently attached to this activity.
   */
  open fun onExportStart(stateHandler: StateHandler) {
  }

  /**
   * Without a broadcast action, the export mode decides whether to render. When no render is
   * needed, the source URI is reported as both input and result and the method returns early. With
   * a broadcast action, needExport stays false and onExportStart is skipped, but the render
   * service is still started further down.
   */
  internal fun internalStartExport(stateHandler: StateHandler) {
    var needExport = false
    val saveState = stateHandler[EditorSaveState::class]
    if (resultBroadcastAction == null) {
      onExportStart(stateHandler)
      needExport =
        when (stateHandler[SaveSettings::class].exportMode) {
          OutputMode.EXPORT_ALWAYS -> true
          OutputMode.EXPORT_ONLY_SETTINGS_LIST -> false
          // With EXPORT_IF_NECESSARY, rendering happens only if the save state reports edits to
          // bake.
          OutputMode.EXPORT_IF_NECESSARY -> saveState.hasEditsToBake(false)
        }

      if (!needExport) {
        val uri = stateHandler[LoadSettings::class].source
        onResultReady(uri, uri, false)
      }
    }

    if (resultBroadcastAction == null && !needExport) {
      return
    }

    // The first callback handles an unusable output URI and is posted to the main thread. The
    // second continues the export once the URI is ready.
    saveState.prepareOutputUri(
      this,
      { ThreadUtils.postToMainThread { exportUriError() } },
      {
        // On API 33 and above, notification permission is requested first. Both callbacks continue
        // identically, so the export proceeds whatever the user answers.
        if (Build.VERSION.SDK_INT >= 33) {
          val permissionTask =
            PermissionRequestTask(
              PermissionDelegator(this),
              PermissionUtils.notificationPermissions,
              object : PermissionUtils.PermissionCallback {
                override fun onPermissionsGranted() {
                  internalStartExport(saveState, needExport)
                }

                override fun onPermissionsDenied() {
                  internalStartExport(saveState, needExport)
                }
              }
            )
          ThreadUtils.runOnMainThread(permissionTask)
        } else {
          internalStartExport(saveState, needExport)
        }
      }
    )
  }

  internal fun internalStartExport(saveState: EditorSaveState, needExport: Boolean) {
    val stateHandler = stateHandler
    val resultBroadcastAction = this.resultBroadcastAction
    val resultBroadcastPermission = this.resultBroadcastPermission

    // When a render service class is available, it is started in the foreground with the state
    // handler id (-1 if it has none) and the broadcast action and permission.
    val serviceClass = RenderServiceLoader.renderServiceClass
    if (RenderServiceLoader.renderServiceAvailable) {
      val intent = Intent(this, serviceClass)
      intent.putExtra("STATE_HANDLER_ID", stateHandler.id ?: -1)
      intent.putExtra("BROADCAST_ACTION", resultBroadcastAction)
      intent.putExtra("BROADCAST_PERMISSION", resultBroadcastPermission)
      ContextCompat.startForegroundService(this, intent)
    }

    if (needExport) {
      stateHandler[ProgressState::class].apply {
        // The event is dispatched only on the false-to-true transition, so repeated calls do not
        // dispatch it again.
        if (finished.compareAndSet(false, true)) {
          dispatchEvent("ProgressState.EXPORT_START", false)
        }
      }

      val saveCallback = SaveCallback { _: StateHandler, inputUri: Uri?, resultUri: Uri? ->
        onResultReady(inputUri, resultUri, true)
      }

      saveState.isSaving = true
      saveState.dispatchEvent("EditorSaveState.EXPORT_START", false)

      // While the GL surface reference is still alive, it saves through the stored callback with
      // background rendering enabled. Otherwise the GL supervisor is acquired and ExportRunnable
      // runs on the GL thread with the callback passed directly.
      val glGround = saveState.getState(EditorShowState::class.java).glGroundRef.get()
      if (glGround != null) {
        saveState.saveHandler = saveCallback
        glGround.allowBackgroundRender = true
      } else {
        saveState.saveHandler = null
        ThreadUtils.glSupervisorInstance.acquire()
        GlObject.runOnGlThread(
          ExportRunnable(saveState, this@EditorActivity, saveCallback)
        )
      }
    }
  }

  /**
   * Called with the result of the save process, also if it is a video export.
   *
   * @param inputUri is always the original source uri
   * @param resultUri the export result uri, if no export happened this result uri is the input uri
   * @param hasExported export result true if it was exported else false
   */
  open fun onResultReady(inputUri: Uri?, resultUri: Uri?, hasExported: Boolean) {
    // Result assembly and delivery happen in OnResultSavingTask, not in this call.
    OnResultSavingTask("OnResultSaving" + System.identityHashCode(null), hasExported, this, inputUri, resultUri).start()
  }

  /**
   * After a successful export, the activity closes unless this returns false.
   *
   * @return if returns false the Activity keeps open.
   */
  open fun onExportDone(result: EditorSDKResult): Boolean {
    // By default every finished export closes the activity.
    return true
  }

  /**
   * Finishes the activity when the export rendering starts.
   */
  open fun onExportRenderingStarts() {
    finish()
  }

  /**
   * This is called if a not supported URI was set as save destination.
   */
  open fun exportUriError() {
    // Undoes the rotation lock set in onSaveClicked.
    setScreenOrientation()

    // When a rationale should be shown, only a toast appears. Otherwise a dialog offers to open
    // this app's system settings page.
    if (ActivityCompat.shouldShowRequestPermissionRationale(
        this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
      )
    ) {
      Toast.makeText(
        this@EditorActivity,
        getString(R.string.pesdk_editor_write_permission_denied),
        Toast.LENGTH_LONG
      ).show()
    } else {
      ConfirmPopupView(this@EditorActivity).apply {
        setConfirmListener { value ->
          if (value) {
            this@EditorActivity.startActivity(
              Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // Builds the package URI that the details-settings screen expects.
                data = Uri.fromParts("package", this@EditorActivity.packageName, null)
              }
            )
          }
        }
        showDialog(
          this@EditorActivity.rootView,
          getString(R.string.pesdk_editor_goto_settings_title),
          getString(R.string.pesdk_editor_goto_settings_message),
          getString(R.string.pesdk_editor_goto_settings_ok),
          getString(R.string.pesdk_editor_goto_settings_cancel)
        )
      }
    }
  }

  override fun onDestroy() {
    stateHandler.unregister(this)
    super.onDestroy()
  }

  private fun closeEditor() {
    val stateHandler = stateHandler
    val settings = stateHandler[LoadSettings::class]
    EditorSDKResult.Builder(EditorSDKResult.Status.CANCELED).run {
      setProduct(stateHandler.product)
      setSource(settings.source)
      setSettingsList(stateHandler.createSettingsListDump())
      // The isReleased guard keeps temp files from being deleted twice. For example, refCount 2
      // drops to 1 and keeps the files, while 1 drops to 0 and deletes them.
      if (!stateHandler.isReleased && stateHandler.refCount.decrementAndGet() <= 0) {
        stateHandler.isReleased = true
        val tempFiles = stateHandler.tempFiles
        UriHelper.deleteFiles(tempFiles)
        tempFiles.clear()
      }
      // The result is delivered before finish so it reaches the caller.
      setResult(this)
      finish()
    }
  }

  open fun setResult(result: EditorSDKResult.Builder) {
    val action = this.resultBroadcastAction
    // With a broadcast action, the result intent is broadcast under the optional permission.
    // Otherwise the activity result code is chosen by the status's ordinal.
    if (action != null) {
      val intent = result.intent
      intent.action = action
      sendBroadcast(intent, resultBroadcastPermission)
    } else {
      val intent = result.intent
      when (result.status.ordinal) {
        0 -> setResult(Activity.RESULT_CANCELED, intent)
        // Ordinals 2 and 4 map to RESULT_OK. Any ordinal other than 0, 2 or 4 sets no result code.
        2,
        4 -> setResult(Activity.RESULT_OK, intent)
        else -> Unit
      }
    }
  }

  open fun setScreenOrientation() {
    val screenOrientation = stateHandler[UIConfigScreenOrientation::class]

    val mode = screenOrientation.mode
    // The first call records the orientation in effect before the config is applied. It throws if
    // a specific orientation in that value conflicts with a non-MANIFEST mode, for example a
    // portrait value combined with a landscape mode. Later calls skip the check because the value
    // is already stored.
    if (screenOrientation.manifestValue == null) {
      screenOrientation.manifestValue = requestedOrientation
      if (
        screenOrientation.manifestValue != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED &&
          mode !== UIConfigScreenOrientation.Mode.MANIFEST &&
          mode.activityInfoId != screenOrientation.manifestValue
      ) {
        throw RuntimeException(
          "You have specified an orientation in the manifest," +
            " that differs the value in the settings. " +
            "Please remove the orientation from the manifest"
        )
      }
    }

    val orientation =
      when (mode) {
        UIConfigScreenOrientation.Mode.MANIFEST ->
          screenOrientation.manifestValue ?: requestedOrientation
        else -> mode.activityInfoId
      }

    // An unchanged orientation is never reassigned.
    if (orientation != requestedOrientation) {
      requestedOrientation = orientation
    }
  }

  open fun openForceTool() {
    // Nothing is forced in single tool mode, and the index does not advance there.
    if (!stateHandler[UiConfigMainMenu::class].isSingleToolMode) {
      initialTools.getOrNull(initialToolRound)?.also { toolName ->
        menuState.replaceActiveTool(toolName)
        initialToolRound++
      }
    }
  }

  open fun onSourceInfoReady() {
    // Called when source information is available, so too-short videos are reported right after
    // loading.
    showContentToShortError(true)
  }

  /**
   * Keeps the activity so the task can reach its state handler when it runs.
   */
  private class StartExportTask(name: String, val activity: EditorActivity) :
    ThreadUtils.DelayedTask(name) {
    override fun run() {
      activity.internalStartExport(activity.stateHandler)
    }
  }

  private class OnResultSavingTask(
    name: String,
    val hasExported: Boolean,
    val activity: EditorActivity,
    val inputUri: Uri?,
    val resultUri: Uri?
  ) : ThreadUtils.DelayedTask(name) {
    /**
     * The status is EXPORT_DONE after a render and DONE_WITHOUT_EXPORT otherwise. The result is
     * delivered before onExportDone, so a subclass returning false keeps the activity open with
     * the result already set.
     */
    override fun run() {
      val stateHandler = activity.stateHandler
      val result =
        EditorSDKResult.Builder(
          if (hasExported) EditorSDKResult.Status.EXPORT_DONE else EditorSDKResult.Status.DONE_WITHOUT_EXPORT
        )
      result.setProduct(stateHandler.product)
      result.setSource(inputUri)
      result.setResultUri(resultUri)
      result.setSettingsList(stateHandler.createSettingsListDump())
      activity.setResult(result)
      if (activity.onExportDone(result.build())) {
        activity.finish()
      }
    }
  }
}
