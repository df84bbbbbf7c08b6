/*
 * Drives CameraPreviewActivity through Robolectric's camera shadow. Two cameras are registered and
 * the camera permission is granted before the activity is built from a launcher intent that
 * carries a settings list. setUp and tearDown work as a pair: every test starts from a resumed
 * activity and ends by pausing, stopping and destroying it and clearing the registered cameras.
 * The flash and camera-switch checks read a new CameraState to prove the choices are stored beyond
 * the activity, and the shutter test polls the main looper until the worker's result arrives.
 */
package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.Camera
import android.os.Looper
import android.view.View
import android.widget.Button
import com.alrolio.android.R
import java.io.File
import java.time.Duration
import ly.img.android.SdkUtils
import ly.img.android.acs.constants.CameraFacing
import ly.img.android.acs.constants.FlashMode
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset
import ly.img.android.pesdk.backend.model.EditorSDKResult
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.ui.activity.widgets.buttons.ExpandToggleButton
import ly.img.android.pesdk.ui.widgets.ExpandableView
import ly.img.android.pesdk.utils.PrefManger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamera

/**
 * The camera screen on a device with a back and a front camera (Robolectric's camera): it opens the
 * camera, steps the flash mode and switches the camera (both kept in the camera state's
 * preferences), and a taken picture goes back to the caller as the editor result.
 */
@RunWith(RobolectricTestRunner::class)
class CameraPreviewActivityTest {

  /**
   * Built anew in setUp for each test and torn down in tearDown.
   */
  private lateinit var controller: ActivityController<CameraPreviewActivity>

  @Before
  fun setUp() {
    SdkUtils.context = RuntimeEnvironment.getApplication()
    // The preferences of this test's app, not of an earlier one.
    PrefManger.sharedPreferences = null
    // Ids 0 and 1 with sensor orientations 90 and 270; the back camera, id 0, is the one opened
    // first.
    addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90)
    addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270)
    // Granted before the activity is built, so its setup can open the camera without asking.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)

    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    val launcher = ActivityLauncher(host, CameraPreviewActivity::class.java)
    launcher.putSettingsList(PhotoEditorSettingsList())
    // setup() takes the activity through create, start and resume.
    controller = Robolectric.buildActivity(CameraPreviewActivity::class.java, launcher.intent).setup()
  }

  @After
  fun tearDown() {
    controller.pause().stop().destroy()
    // The shadow keeps camera infos in static state, so they are cleared before the next test adds
    // its own.
    ShadowCamera.clearCameraInfo()
  }

  private fun addCamera(id: Int, facing: Int, orientation: Int) {
    ShadowCamera.addCameraInfo(id, Camera.CameraInfo().also {
      it.facing = facing
      it.orientation = orientation
    })
    // Opened once to declare off, on and auto as the supported flash modes, then released so the
    // camera is free when the activity opens it.
    Camera.open(id).apply {
      shadowOf(parameters).setSupportedFlashModes("off", "on", "auto")
      release()
    }
  }

  @Test
  fun opensTheCameraAndSwitchesFlashModeAndCamera() {
    val activity = controller.get()
    assertTrue(activity.isCameraStarted)
    assertEquals(0, ShadowCamera.getLastOpenedCameraId())
    // The rotation of 90 comes from the back camera's registered orientation.
    assertEquals(90, activity.camera.rotation)
    assertEquals(640, activity.camera.previewResolution!!.width)
    val flashButton = activity.findViewById<Button>(R.id.flashModeButton)!!
    assertEquals("Flash auto", flashButton.text.toString())

    // One click steps the mode from auto to on, both in the button text and in the open camera's
    // parameters.
    flashButton.performClick()
    assertEquals("Flash on", flashButton.text.toString())
    assertEquals(Camera.Parameters.FLASH_MODE_ON, Camera.open(0).parameters.flashMode)
    // A new CameraState still reads ON, so the choice outlives this activity's own state object.
    assertEquals(FlashMode.ON, CameraState().flashModeSetting.value)

    activity.findViewById<Button>(R.id.switchCameraButton)!!.performClick()
    assertTrue(activity.isCameraStarted)
    assertEquals(1, ShadowCamera.getLastOpenedCameraId())
    assertEquals(CameraFacing.FRONT, CameraState().cameraFacingSetting.value)
    // The front camera takes the flash mode too.
    assertEquals(Camera.Parameters.FLASH_MODE_ON, Camera.open(1).parameters.flashMode)

    // Pausing stops the camera; resuming again leaves the lifecycle in the state tearDown expects
    // when it pauses.
    controller.pause()
    assertFalse(activity.isCameraStarted)
    controller.resume()
  }

  @Test
  fun filterToggleOpensAndClosesTheFilterPanel() {
    val activity = controller.get()
    // A filter with an intensity: its exposure control shows while the panel is open.
    activity.filterSettings.filterValue = DuotoneFilterAsset("duotone", Color.WHITE, Color.BLACK)
    val toggle = activity.findViewById<ExpandToggleButton>(R.id.filterToggleButton)!!
    val panel = activity.findViewById<ExpandableView>(R.id.filterPanel)!!
    val exposure = activity.findViewById<View>(R.id.exposureSlider)!!
    assertEquals(View.GONE, panel.visibility)

    toggle.performClick()
    assertEquals(View.VISIBLE, panel.visibility)
    assertEquals(View.VISIBLE, exposure.visibility)
    // The panel grows from one pixel to the height of its filter list.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    assertTrue(panel.height > 1)
    // At the end of the animation, the height equals the measured height.
    assertEquals(panel.measuredHeight, panel.height)

    toggle.performClick()
    // The exposure control hides at once on closing, without waiting for the animation.
    assertEquals(View.GONE, exposure.visibility)
    // It shrinks to nothing (the bounce ends a little past 1, so the collapse's last step is
    // height 0, not GONE).
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    assertEquals(0, panel.height)
  }

  @Test
  fun takenPictureIsHandedBackAsTheEditorResult() {
    val activity = controller.get()
    activity.findViewById<Button>(R.id.shutterButton)!!.performClick()

    // The result is put together on the worker thread and set on the main thread.
    val deadline = System.currentTimeMillis() + 5000
    // Idling the main looper runs whatever the worker has posted, and the short sleep gives the
    // worker time to run; the 5 s deadline turns a hang into a failed assertion below.
    while (shadowOf(activity).resultIntent == null && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(10)
    }
    assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    // The activity finishes itself after setting the result.
    assertTrue(activity.isFinishing)
    val result = EditorSDKResult(shadowOf(activity).resultIntent)
    assertEquals(EditorSDKResult.Status.EXPORT_DONE, result.status)
    // The picture was written to the camera state's output file (a temp file by default).
    val picture = File(result.sourceUri!!.path!!)
    assertTrue(picture.name.startsWith("imgly_"))
    assertTrue(picture.exists())
    assertEquals(result.sourceUri, activity.cameraState.outputUri)
    assertNotNull(result.settingsList)
  }

  @Test
  fun deniedCameraPermissionIsNotAskedAgainOnResume() {
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
    // A second activity built from the same intent; the one from setUp stays alive until tearDown.
    val denied = Robolectric.buildActivity(CameraPreviewActivity::class.java, controller.get().intent).setup()
    val activity = denied.get()
    // Built with the permission denied, the activity has already asked for it during setup.
    val request = shadowOf(activity).lastRequestedPermission
    assertNotNull(request)
    // The user declines; closing the dialog resumes the screen.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
    denied.pause().resume()
    // assertSame: the last request is still the very object from setup, so resuming asked for
    // nothing new.
    assertSame(request, shadowOf(activity).lastRequestedPermission)
    assertFalse(activity.isCameraStarted)
    // This activity is torn down here, because tearDown handles only the controller from setUp.
    denied.pause().stop().destroy()
  }
}
