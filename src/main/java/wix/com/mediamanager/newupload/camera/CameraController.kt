/*
 * A full-screen camera screen that stacks three children in order: the CameraView, the
 * captured-media preview and the controls overlay, so the controls are drawn on top. The controls
 * call back into this class through CameraActionHandler, and capture and recording requests go to
 * the CameraView. The camera listener passes the resulting bytes or file to the preview and then
 * enables the done and retake buttons. Done saves the media through fileCreator on an IO coroutine
 * and hands the resulting map to doneCallback on the main thread, while retake hides the preview
 * and deletes the temporary files.
 */
package wix.com.mediamanager.newupload.camera

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.VideoResult
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.Mode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import wix.com.mediamanager.camera.views.CameraActionHandler
import wix.com.mediamanager.camera.views.WixCameraControlsView
import wix.com.mediamanager.camera.views.WixCapturedMediaPreviewView
import wix.com.mediamanager.commons.extensions.setBackgroundColor
import wix.com.mediamanager.commons.runOnUiThread

/**
 * The context must be an AppCompatActivity, because initCamera casts it to one to bind the camera
 * to its lifecycle; any other context throws ClassCastException during construction.
 */
@SuppressLint("ViewConstructor")
internal class CameraController
(context: Context,
 startWithPicMode: Boolean,
 singleMode: Boolean,
 private val fileCreator: TempMediaCapture,
 private val doneCallback: (Map<String, Any>) -> Unit,
 var dominantColor: Int,
 var dominantBgColor: Int)
    : FrameLayout(context), CameraActionHandler {
    private val cameraView: CameraView = CameraView(context)
    private val wixCapturedMediaPreviewView: WixCapturedMediaPreviewView = WixCapturedMediaPreviewView(context)
    private val waxCameraControlsView: WixCameraControlsView = WixCameraControlsView(context, startWithPicMode, singleMode)

    private val cameraListener: CameraListener = object : CameraListener() {

        /**
         * Called when camera open operation finishes.
         *
         * @param options [CameraOptions]
         */
        override fun onCameraOpened(options: CameraOptions) {
            super.onCameraOpened(options)
            // Flash support is judged only by whether TORCH is supported, and the result is handed
            // to the controls along with the enabled flag.
            val hasFlash = options.supports(Flash.TORCH)
            waxCameraControlsView.toggleCameraControls(true, hasFlash)
        }

        /**
         * Called when a picture is taken.
         */
        override fun onPictureTaken(result: PictureResult) {
            super.onPictureTaken(result)
            val imageByteArray = result.data
            // The preview receives the raw picture bytes and runs the lambda as its completion
            // callback, which is the point where done and retake become enabled.
            wixCapturedMediaPreviewView.onImageCaptured(imageByteArray) { showMediaFilePreview() }
        }

        private fun showMediaFilePreview() {
            waxCameraControlsView.enableDoneRetakeButton()
        }

        /**
         * Called when a video is taken.
         *
         */
        override fun onVideoTaken(result: VideoResult) {
            super.onVideoTaken(result)
            // startRecordingVideo always records into fileCreator.tmpVideoFile, so a file is
            // expected here; without one this callback throws.
            val file = result.file
                    ?: throw RuntimeException("File is only available when takeVideo(File) is used.")

            wixCapturedMediaPreviewView.onVideoCaptured(file) { showMediaFilePreview() }
        }

        /**
         * Called when camera close operation finishes.
         */
        override fun onCameraClosed() {
            super.onCameraClosed()
            waxCameraControlsView.toggleCameraControls(false, false)
        }
    }

    init {
        setBackgroundColor(Color.BLACK)
        initCamera(context, startWithPicMode)
        initCapturedMediaPreviewView()
        initCameraControlsView()
    }

    // The argument is true while the camera is in picture mode, so a PICTURE camera switches to
    // VIDEO and any other mode switches to PICTURE.
    override fun handleSwitchCameraSession() = changeCameraSession(cameraView.mode == Mode.PICTURE)

    private fun changeCameraSession(isPic: Boolean) {
        if (isPic) {
            cameraView.mode = Mode.VIDEO
            // Audio always follows the mode: it is ON for video and OFF for pictures, and the
            // controls are then updated for the new mode.
            cameraView.audio = Audio.ON
        } else {
            cameraView.mode = Mode.PICTURE
            cameraView.audio = Audio.OFF
        }
        waxCameraControlsView.updateCameraControlsForSession(cameraView.mode)
    }

    private fun handleDoneClickedForPicture() {
        val bitmapImage = wixCapturedMediaPreviewView.getCapturedBitmap()
        // Done for a picture requires a live bitmap in the preview; a null or recycled bitmap
        // throws on the calling thread before any save starts.
        if (bitmapImage != null && !bitmapImage.isRecycled) {
            saveCapturedMediaWithBlockingProgress { fileCreator.saveImage(context, bitmapImage) }
        } else {
            throw IllegalStateException("State is done then must be an image or a video presented while bitmap is null or recycled")
        }
    }

    private fun handleDoneClickedForVideo() = saveCapturedMediaWithBlockingProgress { fileCreator.saveVideo(context) }

    fun releaseAllResources() {
        wixCapturedMediaPreviewView.release()
    }

    override fun handleDoneClicked() {
        // Only VIDEO takes the video save path, and every other mode is treated as a picture.
        if (cameraView.mode == Mode.VIDEO) {
            handleDoneClickedForVideo()
        } else {
            handleDoneClickedForPicture()
        }
    }

    override fun handleRetakeClicked() {
        wixCapturedMediaPreviewView.hideAll()
        fileCreator.resetAndDeleteFiles()
    }

    private fun initCamera(context: Context, startWithPicMode: Boolean) {
        cameraView.setLifecycleOwner(context as AppCompatActivity)
        cameraView.mode = Mode.PICTURE
        addView(cameraView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        // For a video start, audio is already ON here while the mode is still PICTURE; the posted
        // switch later sets VIDEO and sets audio ON again.
        cameraView.audio = if (startWithPicMode) Audio.OFF else Audio.ON
        // Video sessions start in picture mode and are switched once the view is laid out
        cameraView.post { if (!startWithPicMode) handleSwitchCameraSession() }
    }

    private fun initCameraControlsView() {
        addView(waxCameraControlsView, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        waxCameraControlsView.cameraControlsCallbacks = this
    }

    private fun initCapturedMediaPreviewView() {
        wixCapturedMediaPreviewView.hideAll()
        addView(wixCapturedMediaPreviewView,
                FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    // The save callback runs on Dispatchers.IO so file writing stays off the main thread, and its
    // map is then delivered to doneCallback on Dispatchers.Main.
    private fun saveCapturedMediaWithBlockingProgress(mediaSavingCallback: () -> Map<String, Any>) {
        runOnUiThread {
            GlobalScope.launch(Dispatchers.IO) {
                val mediaObject: Map<String, Any> = mediaSavingCallback.invoke()
                withContext(Dispatchers.Main) { doneCallback.invoke(mediaObject) }
            }
        }
    }

    override fun startRecordingVideo() {
        cameraView.takeVideo(fileCreator.tmpVideoFile)
    }

    override fun stopRecordingVideo() {
        cameraView.stopVideo()
        // The preview is shown at once, before the captured result arrives through the listener's
        // onVideoTaken.
        wixCapturedMediaPreviewView.showImagePreview()
    }

    override fun captureImageFromCamera() {
        cameraView.takePicture()
        // As with video, the preview appears immediately, and its image is filled in later by
        // onPictureTaken.
        wixCapturedMediaPreviewView.showImagePreview()
    }

    override fun handleFlashSwitchChanged(flash: Flash) {
        cameraView.flash = flash
    }

    override fun handleToggleCameraFacing() {
        // Only BACK and FRONT are toggled; any other facing value leaves the camera unchanged.
        when (cameraView.facing) {
            Facing.BACK -> cameraView.facing = Facing.FRONT
            Facing.FRONT -> cameraView.facing = Facing.BACK
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is added here and removed in onDetachedFromWindow, so callbacks reach the
        // views only while this view is attached.
        cameraView.addCameraListener(cameraListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // While recording, the stop is routed through the controls' record button instead of
        // closing the camera directly; when not recording, the camera is closed.
        if (cameraView.isTakingVideo) waxCameraControlsView.makeClickOnRecordBtn()
        else cameraView.close()
        cameraView.removeCameraListener(cameraListener)
    }
}
