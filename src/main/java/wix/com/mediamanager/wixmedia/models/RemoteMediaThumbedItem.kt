/*
 * Turns a deserialized RemoteMediaFile into a MediaThumbedItem and builds the strings sent onward
 * from it. createFrom picks the uri, size, duration and playback url for each media kind and
 * derives the trailing file name. toMap then flattens the item into a map, and getRemoteThumbUri
 * composes sized thumbnail URLs on WIX_STATIC_BASE. The base URLs are mutable companion vars, so
 * every URL built later uses whatever value they hold at that moment.
 */
package wix.com.mediamanager.wixmedia.models

import android.graphics.drawable.Drawable
import android.text.TextUtils
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import wix.com.mediamanager.commons.models.MediaOptions
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.mediaitem.models.MediaThumbedItemIds
import wix.com.mediamanager.wixmedia.models.remotefile.Image
import wix.com.mediamanager.wixmedia.models.remotefile.RemoteMediaFile
import wix.com.mediamanager.wixmedia.models.remotefile.Video

class RemoteMediaThumbedItem constructor(
        id: Long,
        isVideo: Boolean,
        modifiedTs: Long,
        albumName: String,
        initUri: String,
        width: Int,
        height: Int,
        rotation: Int,
        duration: Long,
        mimeType: String,
        videoUrl: String?,
        private val fileName: String,
        private val videos : List<Video>,
        private val videoImages : List<Image>,
        private val originalFileName: String = "",
        private val fileNameWithExt : String = "",
        private val mediaType: String?
) : MediaThumbedItem(id, isVideo, modifiedTs, albumName, initUri, width, height, rotation, duration, -1, -1, -1, -1, mimeType, videoUrl) {

    /**
     * For videos the url entry is the playback url, or an empty string when there is none, and the
     * renditions are added under video; pictures get the uri instead. The id entry is the last
     * path segment, so a/b/c.jpg gives c.jpg. It is taken from the first video image url when one
     * exists, otherwise from the uri.
     */
    override fun toMap(): Map<String, Any> {
        val map = mutableMapOf(
                "width" to width,
                "height" to height,
                "mediaType" to resolvedMediaType,
                "duration" to videoDuration/1000,
                "url" to (if (isVideo) videoUrl ?: "" else uri),
                "id" to (if (isVideo && videoImages.isNotEmpty()) videoImages[0].url else uri).split('/').last(),
                "fileName" to fileName,
                "originalFileName" to originalFileName
        )
        if (isVideo) {
            map["video"] = videos.map {
                mapOf("quality" to it.quality,
                "url" to it.url
                )
            }.toList()
        }
        return map
    }

    /**
     * A media type from the remote file wins; only when it is null does the kind fall back to
     * video or picture.
     */
    private val resolvedMediaType: String
        get() {
            return mediaType ?: if (isVideo) "video" else "picture"
        }

    /**
     * Loads a small 64 by 64 thumbnail at low quality 15, and returns null when no RequestManager
     * is given.
     */
    override fun getThumbnailGlideBuilder(glide: RequestManager?): RequestBuilder<Drawable?>? {
        return glide?.load(getRemoteThumbUri(
                targetWidth = 64,
                targetHeight = 64,
                quality = 15))
    }

    fun getFullThumb(remoteScaleType: String = "fill"): String {
        return getRemoteThumbUri(remoteScaleType, width, height, 100)
    }

    val ext get() = if (isVideo) videoUrl!!.split(".").last() else uri.split(".").last()

    /**
     * Prefers fileNameWithExt as the last segment and falls back to fileName when it is blank.
     * With the defaults, uri abc/x.jpg and fileNameWithExt x.jpg give
     * WIX_STATIC_BASE/abc/x.jpg/v1/fill/w_128,h_128,q_80/x.jpg.
     */
    fun getRemoteThumbUri(
            remoteScaleType: String = "fill",
            targetWidth: Int = 128,
            targetHeight: Int = 128,
            quality: Int = DEFAULT_QUALITY)
            : String {
        return if (fileNameWithExt.isNotBlank()) {
            "$WIX_STATIC_BASE/$uri/v1/$remoteScaleType/w_$targetWidth,h_$targetHeight,q_$quality/$fileNameWithExt"
        } else {
            "$WIX_STATIC_BASE/$uri/v1/$remoteScaleType/w_$targetWidth,h_$targetHeight,q_$quality/$fileName"
        }
    }

    val remoteVideoUri get() = "$WIX_VIDEO_BASE/$videoUrl"

    companion object {
        var WIX_VIDEO_BASE = "https://video.media-cdn.example"
        var WIX_STATIC_BASE = "https://static.media-cdn.example"
        private const val DEFAULT_QUALITY = 80
        fun createFrom(remoteMediaFile: RemoteMediaFile): RemoteMediaThumbedItem {
            val albumName = remoteMediaFile.parentFolderId
            val isVideo = MediaOptions.RemoteMediaTypes.isVideoType(remoteMediaFile.mediaType)
            val mediaType = remoteMediaFile.mediaType
            val originalVideo = remoteMediaFile.fileOutput?.video?.findOriginalVideo()
            // Position of the first slash in the uri (iconUrl for videos, fileUrl otherwise); when
            // there is none this is -1, so the substring below keeps the whole uri.
            val index = (if (isVideo) remoteMediaFile.iconUrl else remoteMediaFile.fileUrl).indexOf("/")
            // The id seed is the hash code of the file hash, or of fileUrl when the hash is null
            // or empty, so the same file yields the same seed.
            val id= if (TextUtils.isEmpty(remoteMediaFile.hash)) remoteMediaFile.fileUrl.hashCode().toLong() else remoteMediaFile.hash.hashCode().toLong()

            // Videos are addressed by their icon image, so thumbnails for them are built from
            // iconUrl.
            val uri = if (isVideo) remoteMediaFile.iconUrl else remoteMediaFile.fileUrl
            // Videos take their size from fileInput and pictures from the file itself, with 0 when
            // it is missing; rotation is always 0. For a uri like media/abc.jpg the first slash is
            // at index 5, so fileNameWithExt becomes abc.jpg.
            return RemoteMediaThumbedItem(
                    MediaThumbedItemIds.getNextMediaThumbedItemId(id),
                    isVideo,
                    remoteMediaFile.modifiedTs,
                    albumName,
                    uri,
                    (if (isVideo) remoteMediaFile.fileInput?.width else remoteMediaFile.width) ?: 0,
                    (if (isVideo) remoteMediaFile.fileInput?.height else remoteMediaFile.height) ?: 0,
                    0,
                    originalVideo?.duration ?: 0,
                    remoteMediaFile.mimeType,
                    originalVideo?.url,
                    remoteMediaFile.fileName,
                    remoteMediaFile.fileOutput?.video ?: emptyList(),
                    remoteMediaFile.fileOutput?.image ?: emptyList(),
                    remoteMediaFile.originalFileName,
                    uri.substring(index + 1),
                    mediaType
            )
        }

        // Picks the widest rendition as the original video
        private fun List<Video>.findOriginalVideo(): Video? {
            // Ties keep the earlier rendition, because only a strictly wider one replaces it. An
            // empty list returns null, so duration and videoUrl take their defaults in createFrom.
            var largestVideo: Video? = null
            var largest = -1
            this.iterator().let {
                if (it.hasNext()) {
                    largestVideo = it.next()
                    largest = largestVideo!!.width.toInt()
                    while (it.hasNext()) {
                        val nextVideo = it.next()
                        val width = nextVideo.width.toInt()
                        if (largest < width) {
                            largest = width
                            largestVideo = nextVideo
                        }
                    }
                }
            }

            return largestVideo
        }
    }
}
