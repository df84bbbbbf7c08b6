package wix.com.mediamanager.embeddedMediaPicker

import android.net.Uri

/**
 * Equality covers all three fields, so the same URI with another timestamp or name is a distinct
 * item.
 */
data class SafMediaItem(
    val uri: Uri,
    val sortTimestamp: Long,
    /** Optional display name of the item. */
    val displayName: String? = null,
)
