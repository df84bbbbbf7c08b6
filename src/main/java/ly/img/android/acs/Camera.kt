/*
 * Wraps the platform android.hardware.Camera API behind one app-wide instance, which CameraView
 * and GlCameraPreview share. open picks the first camera facing the chosen side, records its
 * orientation and preview size, applies the flash mode and starts the preview on the stored
 * texture. The preview texture and the open device are set independently, so whichever of them
 * arrives second connects the two. release gives the device back, and takePicture writes the JPEG
 * to a uri and restarts the preview. State changes run under the instance lock, while the picture
 * is written outside it.
 */
package ly.img.android.acs

import android.content.ContentResolver
import android.content.Context
import android.graphics.SurfaceTexture
import android.net.Uri
import java.io.FileOutputStream
import java.io.IOException
import ly.img.android.acs.constants.CameraFacing
import ly.img.android.acs.constants.FlashMode

/**
 * The device camera of the camera screen: opens the camera of the chosen [facing], shows its
 * preview, sets the [flashMode] and takes pictures. One instance per app ([getInstance]); its
 * fields are read under its lock.
 */
class Camera private constructor(private val context: Context) {

    /** Size of the preview frames. */
    class Resolution(@JvmField val width: Int, @JvmField val height: Int)

    /** Size of the preview frames of the open camera, null until a camera was opened. */
    @JvmField
    var previewResolution: Resolution? = null

    /** Degrees the camera image is turned against the natural device orientation. */
    @JvmField
    var rotation: Int = 0

    @JvmField
    var facing: CameraFacing = CameraFacing.BACK

    /**
     * Applied by applyFlashMode on open and in setFlashMode. A mode that the camera does not list
     * is kept here but never applied.
     */
    @JvmField
    var flashMode: FlashMode = FlashMode.AUTO

    /**
     * The open camera: non-null from a successful open until release is called.
     */
    private var device: android.hardware.Camera? = null
    /**
     * Kept so that a texture set before open is attached when the camera opens.
     */
    private var previewTexture: SurfaceTexture? = null

    /** True while a camera is open and shows its preview. */
    val isOpen: Boolean
        @Synchronized get() = device != null

    /**
     * Opens the camera of [facing] and starts its preview; false if the device has no such camera
     * or it cannot be opened (e.g. it is used by another app).
     */
    @Synchronized
    fun open(): Boolean {
        // When a camera is already open, no second one is opened and the current one keeps its
        // settings, even if facing changed since.
        if (device != null) return true
        val id = findCameraId(facing)
        if (id < 0) return false
        // Camera.open throws a RuntimeException when the camera cannot be connected. That
        // exception and a null result both return false and leave device null.
        val camera = try {
            android.hardware.Camera.open(id)
        } catch (e: RuntimeException) {
            return false
        } ?: return false
        device = camera
        val info = android.hardware.Camera.CameraInfo()
        android.hardware.Camera.getCameraInfo(id, info)
        // The orientation from CameraInfo is 0, 90, 180 or 270 degrees.
        rotation = info.orientation
        // Only reads the preview size the camera already has; no size is chosen or set here.
        val size = camera.parameters.previewSize
        previewResolution = Resolution(size.width, size.height)
        applyFlashMode(camera)
        try {
            // With no texture yet, the preview starts without one, and setPreviewTexture attaches
            // it later.
            previewTexture?.let { camera.setPreviewTexture(it) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        camera.startPreview()
        return true
    }

    /** The texture the preview is drawn to; null detaches it. */
    @Synchronized
    fun setPreviewTexture(texture: SurfaceTexture?) {
        previewTexture = texture
        try {
            // Attaches the texture to an open camera at once; with no device the texture is only
            // stored for open.
            device?.setPreviewTexture(texture)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /** Stops the preview and gives the camera back to the system. */
    @Synchronized
    fun release() {
        device?.apply {
            // The preview is stopped before the camera is released. device is cleared afterwards,
            // so isOpen turns false and a later open starts fresh.
            stopPreview()
            release()
        }
        device = null
    }

    /** Sets the flash mode, also on the open camera. */
    @Synchronized
    fun setFlashMode(mode: FlashMode) {
        flashMode = mode
        device?.let { applyFlashMode(it) }
    }

    /** Sets the camera to use from the next [open] on. */
    @Synchronized
    fun setFacing(newFacing: CameraFacing) {
        facing = newFacing
    }

    /** True if the device has a camera on that side. */
    fun hasCamera(side: CameraFacing): Boolean = findCameraId(side) >= 0

    /**
     * Takes a picture and writes its JPEG data to [output]; [callback] gets [output], or null if
     * no camera is open or the data could not be written. The preview goes on afterwards.
     */
    fun takePicture(output: Uri, callback: (Uri?) -> Unit) {
        // The device is read under the lock, but the capture starts outside it. With no open
        // camera, the callback gets null at once.
        val camera = synchronized(this) { device } ?: return callback(null)
        camera.takePicture(null, null) { data, pictureCamera ->
            val written = try {
                // A file uri (the temp file of the camera state) is written directly, others through the resolver.
                val stream = if (output.scheme == ContentResolver.SCHEME_FILE) {
                    FileOutputStream(output.path)
                } else {
                    context.contentResolver.openOutputStream(output)
                }
                // use closes the stream after writing. written is true only when a stream was
                // opened and written, and a null stream from the resolver gives false.
                stream?.use { it.write(data) } != null
            } catch (e: IOException) {
                e.printStackTrace()
                false
            }
            // The preview stops for a picture; it is restarted for the next one.
            synchronized(this) {
                // Restarts the preview only if that camera is still the open one, so a camera
                // released or replaced during the capture is left alone.
                if (device === pictureCamera) pictureCamera.startPreview()
            }
            callback(if (written) output else null)
        }
    }

    private fun applyFlashMode(camera: android.hardware.Camera) {
        val parameters = camera.parameters
        // The when covers every FlashMode value, so adding a constant breaks compilation here
        // until it is mapped.
        val value = when (flashMode) {
            FlashMode.OFF -> android.hardware.Camera.Parameters.FLASH_MODE_OFF
            FlashMode.ON -> android.hardware.Camera.Parameters.FLASH_MODE_ON
            FlashMode.AUTO -> android.hardware.Camera.Parameters.FLASH_MODE_AUTO
        }
        // A camera without a flash lists no flash modes.
        if (parameters.supportedFlashModes?.contains(value) == true) {
            parameters.flashMode = value
            // getParameters hands back a copy, so the changed copy must be set back on the camera.
            camera.parameters = parameters
        }
    }

    private fun findCameraId(side: CameraFacing): Int {
        // Any side other than FRONT looks for a back camera.
        val wanted = if (side == CameraFacing.FRONT) {
            android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT
        } else {
            android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK
        }
        val info = android.hardware.Camera.CameraInfo()
        // Returns the first matching id and -1 if none matches. For example, a device whose camera
        // 0 faces back and camera 1 faces front gives 1 for FRONT.
        for (id in 0 until android.hardware.Camera.getNumberOfCameras()) {
            android.hardware.Camera.getCameraInfo(id, info)
            if (info.facing == wanted) return id
        }
        return -1
    }

    companion object {
        @Volatile
        private var instance: Camera? = null

        @JvmStatic
        fun getInstance(context: Context): Camera = instance ?: synchronized(Camera::class.java) {
            instance ?: Camera(context.applicationContext).also { instance = it }
        }
    }
}
