/*
 * Builds a localized summary of an album's photo and video counts for a given media filter and
 * keeps the text per album in a file-private map. getAlbumInfoStr reuses the stored string while
 * the images count, videos count and mediaType all match what was stored. Otherwise it rebuilds
 * the text through the populate helpers and overwrites the entry. Each helper appends a singular
 * or pluralized WixStrings entry and reports whether it appended anything.
 */
package wix.com.mediamanager.util

import wix.com.mediamanager.album.model.Album
import wix.com.mediamanager.react_module.WixStrings

private val albumRepresentationCache = HashMap<Album, AlbumStringCache>()

fun Album.getAlbumInfoStr(mediaType: String = "All"): String {
    val cachedValue = albumRepresentationCache[this]

    // Check if there was a change in the album contents. If there was then we need to rebuild the cache.
    // If there weren't this will be considered a "cache hit" and avoid the overhead of building the string
    val cacheValid = cachedValue != null && cachedValue.imagesCount == imagesCount &&
            cachedValue.videosCount == videosCount && cachedValue.mediaType == mediaType

    if (cachedValue != null && cacheValid) return cachedValue.value

    val strBuilder = StringBuilder()

    // Zero of both gives the "empty" string whatever the mediaType; otherwise a filter with no
    // matching items, e.g. Photos with 0 images and 2 videos, yields an empty result.
    if (imagesCount == 0 && videosCount == 0) {
        strBuilder.append(WixStrings.get("empty"))
    } else {
        when (mediaType) {
            "Photos" -> populateImagesNumberString(this, strBuilder)
            "Videos" -> populateVideosNumberString(this, strBuilder)
            else -> populateImagesAndVideosNumber(this, strBuilder) // All
        }
    }

    val result = strBuilder.toString()

    albumRepresentationCache[this] = AlbumStringCache(result, imagesCount, videosCount, mediaType)

    return result
}

/**
 * Example: 3 images and 1 video give the plural photo string with numPhotos 3, then ", ", then the
 * singular video string; videos go to a separate builder so the separator is added only when both
 * kinds exist.
 */
private fun populateImagesAndVideosNumber(album: Album, strBuilder: StringBuilder) {
    val hasImages = populateImagesNumberString(album, strBuilder)
    val videos = StringBuilder()
    val hasVideos = populateVideosNumberString(album, videos)

    if (hasImages && hasVideos) {
        strBuilder.append(",")
        strBuilder.append(" ")
        strBuilder.append(videos.toString())
    } else if (!hasImages && hasVideos) {
        strBuilder.append(videos.toString())
    }
}

private fun populateVideosNumberString(album: Album, strBuilder: StringBuilder): Boolean {
    if (album.videosCount == 1) {
        strBuilder.append(WixStrings.get("AlbumDescriptionVideoStringId"))
        return true
    } else if (album.videosCount > 1) {
        val videosCount = album.videosCount
        val model = mapOf("{{numVideos}}" to videosCount.toString())
        strBuilder.append(WixStrings.getFormated("AlbumDescriptionVideoPluralStringId", model))
        return true
    } else {
        return false
    }
}

private fun populateImagesNumberString(album: Album, strBuilder: StringBuilder): Boolean {
    if (album.imagesCount == 1) {
        strBuilder.append(WixStrings.get("AlbumDescriptionPhotoStringId"))
        return true
    } else if (album.imagesCount > 1) {
        val imagesCount = album.imagesCount
        val model = mapOf("{{numPhotos}}" to imagesCount.toString())

        strBuilder.append(WixStrings.getFormated("AlbumDescriptionPhotoPluralStringId", model))

        return true
    } else {
        return false
    }
}
