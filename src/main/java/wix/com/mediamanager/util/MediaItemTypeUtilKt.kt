/*
 * Classifies one item or a list as image, video or mixed type based on isVideo.
 */
package wix.com.mediamanager.util

import wix.com.mediamanager.mediaitem.models.ImageMediaItemType
import wix.com.mediamanager.mediaitem.models.MediaItemType
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.mediaitem.models.MixedMediaItemType
import wix.com.mediamanager.mediaitem.models.VideoMediaItemType

fun MediaThumbedItem.getMediaItemType(): MediaItemType =
	if (isVideo) VideoMediaItemType else ImageMediaItemType

/**
 * Counts both kinds, e.g. 2 images and 1 video give MixedMediaItemType; an empty list matches no
 * branch and throws IllegalStateException.
 */
fun List<MediaThumbedItem>.getMediaItemType(): MediaItemType {
	val images = count { !it.isVideo }
	val videos = count { it.isVideo }

	return when {
		images > 0 && videos > 0 -> MixedMediaItemType
		images > 0 -> ImageMediaItemType
		videos > 0 -> VideoMediaItemType
		else -> throw IllegalStateException()
	}
}
