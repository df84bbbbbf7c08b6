/*
 * A FrameLayout that stacks a full-size VideoView under a full-size ImageView and shows one of
 * them at a time. A captured JPEG is decoded into a bitmap that stays available through
 * getCapturedBitmap, and a recorded file plays in a loop. hideAll stops playback, clears the image
 * and the bitmap, and hides the whole view; release does the same.
 */
package wix.com.mediamanager.camera.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView
import java.io.File

/**
 * Shows what the camera captured, over the camera preview: the picture, or the recorded video
 * playing in a loop. Hidden while the camera is live.
 */
class WixCapturedMediaPreviewView(context: Context) : FrameLayout(context) {
    private val imageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        setBackgroundColor(Color.BLACK)
    }
    private val videoView = VideoView(context)
    private var capturedBitmap: Bitmap? = null

    init {
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added after the video, so the image lies on top of it.
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Set once for the view, so every video given to it later loops once it is prepared.
        videoView.setOnPreparedListener { it.isLooping = true }
    }

    /** Shows the preview area at once; the captured content follows through onImageCaptured/onVideoCaptured. */
    fun showImagePreview() {
        visibility = View.VISIBLE
        imageView.visibility = View.VISIBLE
        videoView.visibility = View.GONE
    }

    fun onImageCaptured(jpeg: ByteArray, onShown: () -> Unit) {
        // Bytes that cannot be decoded give a null bitmap, and the preview then shows only the
        // black background.
        capturedBitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        imageView.setImageBitmap(capturedBitmap)
        showImagePreview()
        // Called right after the views are set up, before the image has necessarily been drawn.
        onShown()
    }

    fun onVideoCaptured(file: File, onShown: () -> Unit) {
        visibility = View.VISIBLE
        imageView.visibility = View.GONE
        videoView.visibility = View.VISIBLE
        videoView.setVideoURI(Uri.fromFile(file))
        // Called right after setVideoURI; playback begins once the player is prepared, and the
        // looping flag takes effect then.
        videoView.start()
        onShown()
    }

    fun getCapturedBitmap(): Bitmap? = capturedBitmap

    fun hideAll() {
        videoView.stopPlayback()
        imageView.setImageDrawable(null)
        // Cleared so that getCapturedBitmap returns null after hiding.
        capturedBitmap = null
        visibility = View.GONE
    }

    fun release() {
        hideAll()
    }
}
