/*
 * Lays out the bottom camera controls over a preview and turns taps into calls on a
 * CameraActionHandler: a centred record button, a retake button and the session switch sharing the
 * bottom-left spot, and flash and camera-facing switches stacked on the right. Every record tap
 * goes through handleRecordButtonClick, which picks the picture or video flow from sessionType and
 * then reads the record button's state (null, 0 or 1) to capture, start or stop recording, or
 * report done. Starting a capture hides the switches and shows retake, and retake reverses this.
 * After a capture or a stopped recording, record and retake stay inert until
 * enableDoneRetakeButton is called.
 */
package wix.com.mediamanager.camera.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.Mode
import com.alrolio.android.R
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.extensions.setBackgroundResource
import wix.com.mediamanager.commons.extensions.setImageResource
import wix.com.mediamanager.commons.extensions.setSafeClickListener

/**
 * startWithPicMode only picks the record button's first look and the session switch icon;
 * singleMode keeps the session switch hidden in every state.
 */
@SuppressLint("ViewConstructor")
class WixCameraControlsView(context: Context, startWithPicMode: Boolean, singleMode: Boolean) : FrameLayout(context) {

    private val retakeView: ImageView
    private val wixCameraRecordBtn: WixCameraRecordButton
    private val switchCameraFacingView: ImageView
    private val switchFlashView: ImageView
    private val switchCameraSession: ImageView
    /**
     * Every call goes through ?., so with no handler set, taps still change the UI but nothing
     * reaches the camera.
     */
    var cameraControlsCallbacks: CameraActionHandler? = null
    /**
     * Starts as PICTURE whatever startWithPicMode is; only updateCameraControlsForSession changes
     * it, and the record and retake handlers read it.
     */
    private var sessionType: Mode = Mode.PICTURE

    private val singleMode: Boolean

    init {
        this.singleMode = singleMode

        switchCameraFacingView = ImageView(context).apply {
            setImageResource(this, R.drawable.ic_switch_camera_black_24dp)
            setBackgroundResource(this, R.drawable.circle_black_alpha_bg)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
        switchCameraSession = ImageView(context).apply {
            setImageResource(this, if (startWithPicMode) R.drawable.ic_videocam else R.drawable.ic_camera)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setBackgroundResource(this, R.drawable.circle_black_alpha_bg)
        }
        switchFlashView = ImageView(context).apply {
            setImageResource(this, R.drawable.ic_flash_off_black_24dp)
            setBackgroundResource(this, R.drawable.circle_black_alpha_bg)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }

        // Hidden until a picture is captured or a recording is stopped.
        retakeView = ImageView(context).apply {
            visibility = View.GONE
            setImageResource(this, R.drawable.ic_retake_white)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setBackgroundResource(this, R.drawable.circle_black_alpha_bg)
        }

        wixCameraRecordBtn = WixCameraRecordButton(context).apply {
            if (startWithPicMode) {
                moveToImageSessionState()
            } else {
                moveToVideoSessionState()
            }
        }

        // All child views must exist before these calls; they are added in this order, so later
        // ones draw above earlier ones.
        initRecordingBtn()
        initRetakeView()
        initSwitchFlashView()
        initSwitchCameraSessionView()
        initSwitchCamView()
    }

    /**
     * Picture flow: state null means nothing captured yet, so the tap captures and moves the
     * button to state 0; any later tap reports done.
     */
    private fun handleImageSessionRecordClick() {
        if (wixCameraRecordBtn.state == null) {
            // Disabled before the capture callback, so a quick second tap cannot report done or
            // retake until the host re-enables the buttons.
            disableDoneRetakeButton()
            wixCameraRecordBtn.moveToCapturedImageDoneState()
            hideSwitches()
            retakeView.visibility = View.VISIBLE
            cameraControlsCallbacks?.captureImageFromCamera()
        } else {
            cameraControlsCallbacks?.handleDoneClicked()
        }
    }

    private fun handleRecordButtonClick() {
        if (sessionType == Mode.VIDEO) {
            handleVideoSessionRecordClick()
        } else {
            handleImageSessionRecordClick()
        }
    }

    /**
     * Example: first tap starts recording (null to 0), second tap stops it (0 to 1), third tap
     * reports done.
     */
    private fun handleVideoSessionRecordClick() {
        // 0: recording in progress, 1: recording done
        if (wixCameraRecordBtn.state == null) {
            wixCameraRecordBtn.moveToVideoRecordingState()
            hideSwitches()
            cameraControlsCallbacks?.startRecordingVideo()
        } else if (wixCameraRecordBtn.state == 0) {
            wixCameraRecordBtn.moveToVideoRecordingDoneState()
            cameraControlsCallbacks?.stopRecordingVideo()
            retakeView.visibility = View.VISIBLE
            // Record and retake stay inert after stopping until enableDoneRetakeButton re-attaches
            // the listener.
            disableDoneRetakeButton()
        } else if (wixCameraRecordBtn.state == 1) {
            cameraControlsCallbacks?.handleDoneClicked()
        }
    }

    private fun hideSwitches() {
        switchCameraSession.visibility = View.GONE
        switchFlashView.visibility = View.GONE
        switchCameraFacingView.visibility = View.GONE
    }

    private fun initRecordBtnClickListener() {
        wixCameraRecordBtn.setSafeClickListener(::handleRecordButtonClick)
    }

    private fun initRecordingBtn() {
        addView(wixCameraRecordBtn, LayoutParams(dip(64), dip(64)).apply {
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            bottomMargin = dip(26)
        })
        initRecordBtnClickListener()
    }

    /**
     * Sits in the same spot as the session switch; the capture flows hide the switches before
     * showing retake, and retake hides itself when it shows them again.
     */
    private fun initRetakeView() {
        addView(retakeView, LayoutParams(dip(48), dip(48)).apply {
            gravity = Gravity.BOTTOM or Gravity.LEFT
            leftMargin = dip(16)
            bottomMargin = dip(36f)
        })
        // Returns the record button to the current session's idle look, which clears its state to
        // null so the next record tap captures again.
        retakeView.setSafeClickListener({
            if (sessionType == Mode.PICTURE) {
                wixCameraRecordBtn.moveToImageSessionState()
            } else {
                wixCameraRecordBtn.moveToVideoSessionState()
            }

            showSwitches()

            retakeView.visibility = View.GONE
            cameraControlsCallbacks?.handleRetakeClicked()
        })
    }

    private fun initSwitchCamView() {
        addView(switchCameraFacingView, LayoutParams(dip(48), dip(48)).apply {
            gravity = Gravity.BOTTOM or Gravity.RIGHT
            rightMargin = dip(16)
            bottomMargin = dip(36f)
        })
        switchCameraFacingView.setSafeClickListener({
            cameraControlsCallbacks?.handleToggleCameraFacing()
        })
    }

    private fun initSwitchCameraSessionView() {
        addView(switchCameraSession, LayoutParams(dip(48), dip(48)).apply {
            gravity = Gravity.BOTTOM or Gravity.LEFT
            leftMargin = dip(16)
            bottomMargin = dip(36f)
        })
        switchCameraSession.setOnClickListener { _ ->
            cameraControlsCallbacks?.handleSwitchCameraSession()
        }
        // Single mode never offers switching between picture and video.
        if (singleMode) {
            switchCameraSession.visibility = View.GONE
        }
    }

    private fun initSwitchFlashView() {
        addView(switchFlashView, LayoutParams(dip(48), dip(48)).apply {
            gravity = Gravity.BOTTOM or Gravity.RIGHT
            rightMargin = dip(16)
            // Placed 100dp up so it stacks above the camera-facing switch at 36dp.
            bottomMargin = dip(100f)
        })
        initSwitchFlashClickListener()
    }

    private fun initSwitchFlashClickListener() {
        // The view's tag holds the flash step: three taps from off go AUTO (tag 0), TORCH (tag 1),
        // then back to OFF (tag null).
        switchFlashView.setOnClickListener {
            if (switchFlashView.getTag() == null) {
                cameraControlsCallbacks?.handleFlashSwitchChanged(Flash.AUTO)
                setImageResource(switchFlashView, R.drawable.ic_flash_auto)
                switchFlashView.tag = 0
            } else if (switchFlashView.getTag() == 0) {
                cameraControlsCallbacks?.handleFlashSwitchChanged(Flash.TORCH)
                setImageResource(switchFlashView, R.drawable.ic_flash_on)
                switchFlashView.tag = 1
            } else {
                cameraControlsCallbacks?.handleFlashSwitchChanged(Flash.OFF)
                setImageResource(switchFlashView, R.drawable.ic_flash_off_black_24dp)
                switchFlashView.tag = null
            }
        }
    }

    private fun showSwitches() {
        if (singleMode) {
            switchCameraSession.visibility = View.GONE
        } else {
            switchCameraSession.visibility = View.VISIBLE
        }
        switchFlashView.visibility = View.VISIBLE
        switchCameraFacingView.visibility = View.VISIBLE
    }

    /**
     * Dropping the listener makes record taps, and makeClickOnRecordBtn, do nothing; retake keeps
     * its listener but, not being clickable, gets no taps.
     */
    fun disableDoneRetakeButton() {
        wixCameraRecordBtn.setOnClickListener(null)
        retakeView.isClickable = false
    }

    fun enableDoneRetakeButton() {
        initRecordBtnClickListener()
        // Also restores clickability, which toggleCameraControls or the recording-done state may
        // have cleared.
        wixCameraRecordBtn.isClickable = true
        retakeView.isClickable = true
    }

    /**
     * callOnClick runs the listener directly, ignoring isClickable, but does nothing while the
     * listener is removed.
     */
    fun makeClickOnRecordBtn() {
        wixCameraRecordBtn.callOnClick()
    }

    /**
     * Changes only clickability, plus flash visibility; the other controls keep their current
     * visibility.
     */
    fun toggleCameraControls(enable: Boolean, enableFlash: Boolean) {
        wixCameraRecordBtn.isClickable = enable
        switchCameraSession.isClickable = enable
        switchCameraFacingView.isClickable = enable
        switchFlashView.isClickable = enable
        switchFlashView.visibility = if (enableFlash) View.VISIBLE else View.GONE
    }

    /**
     * The switch icon shows the other mode, the one a tap moves to; the record button returns to
     * idle, dropping any capture state.
     */
    fun updateCameraControlsForSession(sessionType: Mode) {
        this.sessionType = sessionType
        if (sessionType == Mode.PICTURE) {
            wixCameraRecordBtn.moveToImageSessionState()
            setImageResource(switchCameraSession, R.drawable.ic_videocam)
        } else {
            wixCameraRecordBtn.moveToVideoSessionState()
            setImageResource(switchCameraSession, R.drawable.ic_camera)
        }
    }
}
