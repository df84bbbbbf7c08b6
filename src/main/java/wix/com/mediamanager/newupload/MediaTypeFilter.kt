/*
 * Closed set of media categories that picker requests are parsed into.
 */
package wix.com.mediamanager.newupload

enum class MediaTypeFilter { IMAGES, VIDEOS, DOCUMENTS, AUDIO }
