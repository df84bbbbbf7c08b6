/*
 * The camera screen activity. onCreate reads the state handler before the base onCreate runs,
 * wires each button to a listener object and restores the flash mode and the facing from the
 * camera state. onResume opens the preview if the camera permission is held, or else asks for it
 * once per activity instance; a later grant opens the preview through onPermissionsGranted.
 * Pictures from the shutter and from a gallery result both end in onImageReady. There an export
 * task gets the picture as both its source and its result uri. isCameraStarted records whether the
 * view's onResume reported success.
 */
package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import com.alrolio.android.R
import ly.img.android.acs.Camera
import ly.img.android.acs.CameraView
import ly.img.android.acs.constants.CameraFacing
import ly.img.android.acs.constants.FlashMode
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.ui.activity.widgets.buttons.ExpandToggleButton
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.panels.item.FilterItem
import ly.img.android.pesdk.ui.utils.PermissionUtils
import ly.img.android.pesdk.ui.widgets.ExpandableView
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider

/**
 * The camera screen: shows the camera preview, switches the flash mode and the camera, takes a
 * picture into the [CameraState]'s output uri (or takes one picked in the gallery) and hands it
 * back to the caller as an EditorSDKResult. Started like the editor, with a settings list. The
 * filter toggle opens a panel of the filters; the one picked (and its intensity) goes back with
 * the settings list.
 */
open class CameraPreviewActivity : ImgLyActivity(), PermissionUtils.PermissionCallback {

  /** The device camera. */
  val camera: Camera
    get() = Camera.getInstance(this)

  /** True while the camera is open and shows its preview. */
  var isCameraStarted = false
    /**
     * Only startCamera and releaseCamera change this flag.
     */
    private set

  /** Shows the current flash mode. */
  var flashModeLabel: TextView? = null

  /**
   * Looked up from the state handler on every access.
   */
  val cameraState: CameraState
    get() = getStateHandler().getStateModel(CameraState::class.java)

  val filterSettings: FilterSettings
    get() = getStateHandler().getStateModel(FilterSettings::class.java)

  /** The filter panel the filter toggle opens and closes. */
  var filterPanel: ExpandableView? = null

  /** The intensity of the picked filter (the exposure control). */
  private var exposureSlider: SeekSlider? = null

  /**
   * The preview view. Its onResume result tells whether the camera opened.
   */
  private var cameraView: CameraView? = null

  /**
   * Receives lifecycle events; onPause forwards ON_PAUSE to it.
   */
  private val cameraStateListener = CameraStateListener(this)

  /** True once the camera permission was asked for on this screen. */
  private var cameraPermissionAsked = false

  override fun onCreate(savedInstanceState: Bundle?) {
    // The state handler is read before everything below, since initFilterPanel and the camera
    // state getters call getStateHandler().
    readStateHandler(savedInstanceState)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.imgly_activity_camera_preview)

    cameraView = findViewById(R.id.cameraView)
    // The flash button doubles as the label that updateFlashModeLabel writes, so it is found as a
    // TextView.
    flashModeLabel = findViewById(R.id.flashModeButton)
    findViewById<View>(R.id.flashModeButton)?.setOnClickListener(FlashToggleClickListener(this))
    findViewById<View>(R.id.switchCameraButton)?.setOnClickListener(SwitchCameraClickListener(this))
    findViewById<View>(R.id.shutterButton)?.setOnClickListener(TakePictureClickListener(this))
    findViewById<View>(R.id.galleryButton)?.setOnClickListener(GalleryClickListener(this))
    filterPanel = findViewById(R.id.filterPanel)
    findViewById<ExpandToggleButton>(R.id.filterToggleButton)?.setOnCheckedChangeListener(FilterPanelToggleListener(this))
    initFilterPanel()

    // Flash mode and camera side are kept across sessions in the camera state's preferences.
    camera.setFlashMode(cameraState.flashModeSetting.value)
    // Both values are applied before onResume opens the camera, so the preview starts with them.
    camera.setFacing(cameraState.cameraFacingSetting.value)
    updateFlashModeLabel()
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, and startCamera skips the open if the camera is already started.
    if (PermissionUtils.hasPermissions(this, CAMERA_PERMISSIONS)) {
      startCamera()
    } else if (!cameraPermissionAsked) {
      // The flag is not saved, so the permission is asked at most once per activity instance.
      // After a denial, later resumes neither open the camera nor ask again.
      cameraPermissionAsked = true
      // The pending request and the system request share the same request code.
      PermissionUtils.pendingRequests[CAMERA_PERMISSION_REQUEST] = PermissionUtils.PendingRequest(this)
      ActivityCompat.requestPermissions(this, CAMERA_PERMISSIONS, CAMERA_PERMISSION_REQUEST)
    }
  }

  override fun onPause() {
    // Leaving the screen is a camera event: the camera is given back to the system.
    cameraStateListener.onEvent(Lifecycle.Event.ON_PAUSE)
    super.onPause()
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Hands the result to PermissionUtils, which holds the pending request registered in onResume.
    PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  override fun onPermissionsGranted() {
    startCamera()
  }

  /**
   * A denial leaves the camera closed.
   */
  override fun onPermissionsDenied() {
  }

  /** Opens the camera if it is not open. */
  fun startCamera() {
    if (!isCameraStarted) {
      // A missing view counts as not started, so the next call tries again.
      isCameraStarted = cameraView?.onResume() ?: false
    }
  }

  /** Gives the camera back; with [restart] it is opened again (e.g. on the other side). */
  fun releaseCamera(restart: Boolean) {
    cameraView?.onPause()
    // The flag is cleared even with no view, so a later startCamera tries to open the camera
    // again.
    isCameraStarted = false
    if (restart) {
      startCamera()
    }
  }

  /** Steps the flash mode AUTO -> ON -> OFF -> AUTO. */
  fun onToggleFlashLight(view: View) {
    val next = when (camera.flashMode) {
      FlashMode.AUTO -> FlashMode.ON
      FlashMode.ON -> FlashMode.OFF
      FlashMode.OFF -> FlashMode.AUTO
    }
    // The new mode is saved to the camera state before it is applied, so the next onCreate
    // restores it.
    cameraState.flashModeSetting.value = next
    camera.setFlashMode(next)
    updateFlashModeLabel()
  }

  /** Switches between the back and the front camera, if the device has the other one. */
  fun onSwitchCamera(view: View) {
    // Any facing other than BACK switches to BACK.
    val next = if (camera.facing == CameraFacing.BACK) CameraFacing.FRONT else CameraFacing.BACK
    // On a device without the other camera, the tap changes nothing.
    if (camera.hasCamera(next)) {
      cameraState.cameraFacingSetting.value = next
      camera.setFacing(next)
      // Releases the camera and reopens it only if it was open, so the new facing takes effect; a
      // closed camera stays closed.
      releaseCamera(isCameraStarted)
    }
  }

  /** Takes a picture into a fresh output uri of the camera state. */
  fun onTakePicture(view: View) {
    // A tap while the camera is not open takes no picture.
    if (!isCameraStarted) return
    val state = cameraState
    // outputUri is read only inside the second callback. If it is null there, no picture is taken.
    state.prepareOutputUri(this, {}, {
      state.outputUri?.let { output ->
        camera.takePicture(output) { picture ->
          if (picture != null) {
            onImageReady(picture)
          }
        }
      }
    })
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Request code 1: an image picked in the gallery (GalleryClickListener).
    if (requestCode == 1 && resultCode == RESULT_OK) {
      // A result with no data uri is ignored.
      data?.data?.let { onImageReady(it) }
    }
  }

  /** Hands the picture back to the caller. */
  open fun onImageReady(imageUri: Uri) {
    ExportResultTask(this, imageUri, imageUri).invoke()
  }

  /** Shows or hides the exposure control. */
  fun setExposureVisible(visible: Boolean) {
    // GONE also frees the slider's space in the layout.
    exposureSlider?.visibility = if (visible) View.VISIBLE else View.GONE
  }

  /** Lists the filters of the filter tool's config in the panel; a picked one goes to the filter settings. */
  private fun initFilterPanel() {
    exposureSlider = findViewById<SeekSlider>(R.id.exposureSlider)?.also {
      // The range 0..1 is the filter intensity's range, and the slider starts at the current
      // intensity.
      it.min = 0f
      it.max = 1f
      it.value = filterSettings.filterIntensity
      it.setOnSeekBarChangeListener(object : SeekSlider.OnSeekChangeListener {
        override fun onValueChanged(slider: SeekSlider, value: Float) {
          // Every move writes straight into the filter settings.
          filterSettings.filterIntensity = value
        }

        override fun onStartTrackingTouch(slider: SeekSlider) {}
      })
    }
    val filters = getStateHandler()[UiConfigFilter::class.java].filterList
    val adapter = DataSourceListAdapter()
    adapter.setData(filters)
    // Preselects the panel entry whose id matches the current filter.
    adapter.setSelection(filters.findById(filterSettings.filterValue.id, true))
    adapter.onItemClickListener = DataSourceListAdapter.ItemClickListener { item ->
      (item as? FilterItem)?.findConfig(getStateHandler()[AssetConfig::class.java].getAssetMap(FilterAsset::class.java))?.let {
        adapter.setSelection(item)
        filterSettings.filterValue = it
        // The intensity is read again after the new filter is set, so the slider shows the value
        // the settings now hold.
        exposureSlider?.value = filterSettings.filterIntensity
        // The slider is shown only for filters that have an intensity.
        setExposureVisible(it.hasIntensity)
      }
    }
    findViewById<HorizontalListView>(R.id.filterList)?.setAdapter(adapter)
  }

  private fun updateFlashModeLabel() {
    flashModeLabel?.setText(
      when (camera.flashMode) {
        FlashMode.AUTO -> R.string.pesdk_camera_button_flashAuto
        FlashMode.ON -> R.string.pesdk_camera_button_flashOn
        FlashMode.OFF -> R.string.pesdk_camera_button_flashOff
      }
    )
  }

  companion object {
    /**
     * The request code for the camera permission; the gallery result uses 1, so the two do not
     * collide.
     */
    private const val CAMERA_PERMISSION_REQUEST = 2
    private val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
  }
}
