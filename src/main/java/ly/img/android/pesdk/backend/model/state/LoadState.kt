/*
 * Works out lazily what LoadSettings.source is. The first read of sourceType or imageSize calls
 * loadSourceInfo, which tries the source as an image and, failing that, as a video. It then stores
 * the type, the size and the matching source object, and sends its events. The loaded flag makes
 * later reads cheap; updateFromEditorState clears it when the source differs from the one last
 * read, so the next read probes again under the same instance lock.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * What the editor knows of its source ([LoadSettings.source]): whether it is an image, a video,
 * broken or unsupported, and its size. The source is read once, on the first question asked.
 */
class LoadState : ImglyState() {

    enum class SourceType {
        UNKNOWN,
        BROKEN,
        UNSUPPORTED,
        IMAGE,
        VIDEO;

        companion object {
            /** Reads the uri's format; a missing or unreadable uri is UNKNOWN rather than an error. */
            @JvmStatic
            fun detectTypeSafe(uri: android.net.Uri?): SourceType {
                // Unlike loadSourceInfo, a format of null or UNSUPPORTED is reported as UNKNOWN
                // here and is never tried as a video.
                if (uri == null) return UNKNOWN
                return try {
                    when (ly.img.android.pesdk.backend.decoder.ImageSource.create(uri).getImageFormat()) {
                        null, ImageFileFormat.UNSUPPORTED -> UNKNOWN
                        ImageFileFormat.VIDEO -> VIDEO
                        else -> IMAGE
                    }
                } catch (e: Exception) {
                    UNKNOWN
                }
            }
        }
    }

    /**
     * Set once the current source has been probed, and cleared by updateFromEditorState when the
     * source changes.
     */
    @Volatile
    private var loaded = false

    /** The source whose info was read. */
    private var loadedSource: Any? = null

    /**
     * UNKNOWN until a source has been read.
     */
    private var sourceTypeValue = SourceType.UNKNOWN
    private var imageSizeValue: ImageSize = ImageSize.EMPTY

    /** The source as image, null for a video or when there is no source. */
    var imageSource: ImageSource? = null
        private set

    /** The source as video, null for an image or when there is no source. */
    var videoSource: VideoSource? = null
        private set

    val sourceType: SourceType
        get() {
            loadSourceInfo()
            return sourceTypeValue
        }

    /** The size of the source as shown (rotation applied), EMPTY while it is unknown. */
    @get:JvmName("imageSize")
    val imageSize: ImageSize
        get() {
            loadSourceInfo()
            return imageSizeValue
        }

    val sourceSize: ImageSize
        get() = imageSize

    fun getImageSize(): ImageSize = imageSize

    /**
     * Reads the kind and size of [LoadSettings.source] once, and tells of it with
     * `LoadState.SOURCE_INFO` (or `SOURCE_IS_BROKEN` / `SOURCE_IS_UNSUPPORTED`).
     */
    @Synchronized
    fun loadSourceInfo() {
        if (loaded) return
        // With no source nothing is read and loaded stays false, so the next read tries again; the
        // previous type and size stay as they were.
        val uri = getState(LoadSettings::class.java).source ?: return
        // Marked read before probing, so this source is probed only once even when it turns out
        // broken.
        loaded = true
        loadedSource = uri
        // Clears the previous results first, so switching from a video to a broken image leaves no
        // stale videoSource or size.
        imageSource = null
        videoSource = null
        imageSizeValue = ImageSize.EMPTY

        val image = ImageSource.create(uri)
        val format = image.getImageFormat()
        // A format of null or UNSUPPORTED still gets the video probe: a source with video format
        // info becomes VIDEO whatever the image decoder said.
        if (format == ImageFileFormat.VIDEO || format == null || format == ImageFileFormat.UNSUPPORTED) {
            val video = VideoSource.create(uri)
            val info = video.fetchFormatInfo()
            if (info != null) {
                videoSource = video
                imageSizeValue = info.size
                sourceTypeValue = SourceType.VIDEO
            } else {
                // Neither image nor video: a null format gives BROKEN, while an UNSUPPORTED or
                // VIDEO format without video info gives UNSUPPORTED.
                sourceTypeValue = if (format == null) SourceType.BROKEN else SourceType.UNSUPPORTED
            }
        } else {
            val size = image.getSize()
            // A recognised format whose size is empty counts as BROKEN, and imageSource stays
            // null.
            if (size.isEmpty) {
                sourceTypeValue = SourceType.BROKEN
            } else {
                imageSource = image
                imageSizeValue = size
                sourceTypeValue = SourceType.IMAGE
            }
        }

        // The failure event goes out before SOURCE_INFO, which follows for every result, failures
        // included.
        when (sourceTypeValue) {
            SourceType.BROKEN -> dispatchEvent("LoadState.SOURCE_IS_BROKEN")
            SourceType.UNSUPPORTED -> dispatchEvent("LoadState.SOURCE_IS_UNSUPPORTED")
            else -> {}
        }
        dispatchEvent("LoadState.SOURCE_INFO")
    }

    /**
     * A new source (LoadSettings.SOURCE) or the editor being ready (EditorShowState.IS_READY), LoadStateCallRegistry:
     * the info of a source other than the one read is read again.
     */
    fun updateFromEditorState(showState: EditorShowState) {
        synchronized(this) {
            // Comparing with loadedSource lets repeated calls for the same source keep the stored
            // result; only a different source forces a new probe.
            if (getState(LoadSettings::class.java).source != loadedSource) loaded = false
        }
        // This runs outside the synchronized block, but loadSourceInfo takes the same lock itself.
        loadSourceInfo()
    }

    /** True when the source could not be read. */
    val isBroken: Boolean
        get() = sourceType == SourceType.BROKEN
}
