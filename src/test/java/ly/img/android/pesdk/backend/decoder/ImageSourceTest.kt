package ly.img.android.pesdk.backend.decoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Parcel
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import ly.img.android.SdkUtils
import ly.img.android.pesdk.backend.decoder.system.NativeSupportedDecoderWithExifRotation
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.constant.DrawableState
import ly.img.android.pesdk.utils.ThreadUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImageSourceTest {

    @Before
    fun setUp() {
        SdkUtils.context = RuntimeEnvironment.getApplication()
    }

    private fun encode(width: Int, height: Int, format: Bitmap.CompressFormat): ByteArray {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.RED)
        return ByteArrayOutputStream().also { bitmap.compress(format, 90, it) }.toByteArray()
    }

    @Test
    fun jpegFileGivesSizeRotationAndBitmap() {
        val file = File.createTempFile("photo", ".jpg")
        file.writeBytes(encode(40, 30, Bitmap.CompressFormat.JPEG))
        ExifInterface(file.absolutePath).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }

        val source = ImageSource.create(file)

        assertEquals(ImageFileFormat.JPEG, source.getImageFormat())
        assertTrue(source.getDecoder() is NativeSupportedDecoderWithExifRotation)
        assertEquals(90, source.getRotation())
        // The size is reported as shown, turned by the EXIF rotation.
        val size = source.getSize()
        assertEquals(30, size.width)
        assertEquals(40, size.height)
        assertTrue(source.isSupportedImage())
        val bitmap = source.getBitmap()!!
        assertEquals(40, bitmap.width)
        assertEquals(30, bitmap.height)
    }

    @Test
    fun base64StringDecodesAndEncodesBack() {
        val png = encode(12, 7, Bitmap.CompressFormat.PNG)

        val source = ImageSource.createFromBase64String(Base64.encodeToString(png, Base64.NO_WRAP))

        assertEquals(ImageFileFormat.PNG, source.getImageFormat())
        assertEquals(0, source.getRotation())
        assertEquals(12, source.getSize().width)
        assertEquals(7, source.getSize().height)
        assertEquals(Color.RED, source.getBitmap()!!.getPixel(3, 3))
        assertTrue(Base64.decode(source.getAsBase64(), Base64.NO_WRAP).contentEquals(png))
    }

    @Test
    fun parcelledSourceKeepsItsImage() {
        val file = File.createTempFile("sticker", ".png")
        file.writeBytes(encode(9, 5, Bitmap.CompressFormat.PNG))
        val source = ImageSource.create(file)
        source.getSize()

        val parcel = Parcel.obtain()
        parcel.writeParcelable(source, 0)
        parcel.setDataPosition(0)
        val copy = parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!
        parcel.recycle()

        assertEquals(source, copy)
        assertEquals(ImageFileFormat.PNG, copy.getImageFormat())
        assertEquals(9, copy.getSize().width)
        assertEquals(5, copy.getBitmap()!!.height)
    }

    /** A canvas image that reads the editor's assets for its size; outside an editor its decoder fails. */
    class EditorSizedDrawable(context: Context) : CanvasDecoderDrawable(context) {
        override fun calculateSize(): ImageSize = assets.let { ImageSize(64, 64) }
        override fun draw(canvas: Canvas) {}
    }

    @Test
    fun sizeOnUiThreadThrowsTheDecoderFailure() {
        val source = ImageSource.create(EditorSizedDrawable::class.java)
        assertTrue(ThreadUtils.thisIsUiThread())
        // Stops a wait that would otherwise never end.
        val uiThread = Thread.currentThread()
        val watchdog = Thread {
            try {
                Thread.sleep(10_000)
                uiThread.interrupt()
            } catch (ignored: InterruptedException) {
            }
        }.apply { start() }

        assertThrows(UninitializedPropertyAccessException::class.java) { source.getSize() }
        watchdog.interrupt()
    }

    @Test
    fun parcelledVideoAndAudioCoverSourcesKeepTheirDecoders() {
        val uri = Uri.fromFile(File.createTempFile("clip", ".mp4"))
        val parcel = Parcel.obtain()
        parcel.writeParcelable(ImageSource.create(VideoSource.create(uri), 1500), 0)
        parcel.writeParcelable(ImageSource.create(AudioSource.create(uri)), 0)
        parcel.setDataPosition(0)
        val videoFrame = parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!
        val audioCover = parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!
        parcel.recycle()

        assertTrue(videoFrame.getDecoder() is VideoThumbnailDecoder)
        assertTrue(audioCover.getDecoder() is AudioCoverDecoder)
    }

    @Test
    fun stateSetSourceGivesItsImageAndDrawable() {
        val file = File.createTempFile("button", ".png")
        file.writeBytes(encode(9, 5, Bitmap.CompressFormat.PNG))

        val source = ImageSource.create(StateSource(DrawableState(null), Uri.fromFile(file)))

        assertEquals(9, source.getBitmap()!!.width)
        assertTrue(source.getDrawable() is StateListDrawable)
    }

    @Test
    fun stateSetSourceGivesTheImageOfTheRequestedState() {
        val pressedFile = File.createTempFile("pressed", ".png")
        pressedFile.writeBytes(encode(9, 5, Bitmap.CompressFormat.PNG))
        val normalFile = File.createTempFile("normal", ".png")
        normalFile.writeBytes(encode(4, 6, Bitmap.CompressFormat.PNG))
        val pressed = DrawableState(intArrayOf(android.R.attr.state_pressed))
        val normal = DrawableState(null)

        val source = ImageSource.create(StateSource(pressed, Uri.fromFile(pressedFile)), StateSource(normal, Uri.fromFile(normalFile)))

        assertEquals(9, source.getBitmap(pressed)!!.width)
        assertEquals(4, source.getBitmap(normal)!!.width)
    }
}
