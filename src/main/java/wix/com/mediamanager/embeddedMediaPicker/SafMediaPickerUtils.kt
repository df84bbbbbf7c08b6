package wix.com.mediamanager.embeddedMediaPicker

import android.content.Context
import android.net.Uri

/**
 * Descending by system sort timestamp; ties break by stable string form of [Uri] so ordering
 * is total and deterministic (newest first).
 */
internal val SAF_MEDIA_NEWEST_FIRST_COMPARATOR: Comparator<SafMediaItem> =
    compareByDescending<SafMediaItem> { it.sortTimestamp }
        .thenBy { it.uri.toString() }

/** Sorts SAF-backed rows newest-first for stable, predictable grid order. */
fun sortSafMediaItemsNewestFirst(items: List<SafMediaItem>): List<SafMediaItem> =
    items.sortedWith(SAF_MEDIA_NEWEST_FIRST_COMPARATOR)

/** Hidden files/dirs: any path segment longer than one character that starts with '.'. */
fun isHiddenSafPathSegment(name: String?, pathFromRoot: String?, uri: Uri?): Boolean =
    hasHiddenSegment(name) ||
        hasHiddenSegment(pathFromRoot) ||
        hasHiddenSegment(uri?.lastPathSegment) ||
        hasHiddenSegment(uri?.path)

/**
 * A null input never counts as hidden, so an item with no name, path or URI is kept.
 */
private fun hasHiddenSegment(raw: String?): Boolean {
    if (raw == null) return false
    // The decoded value is split on '/' and ':'; a lone "." segment is not treated as hidden.
    return Uri.decode(raw).split('/', ':').any { seg -> seg.startsWith(".") && seg.length > 1 }
}

/** Stable grid cell test id prefix; actual name part is sanitized via [sanitizeSafGridItemTestIdLabel]. */
private const val SAF_GRID_ITEM_TEST_ID_PREFIX = "saf_grid_item:"

/**
 * Replaces path separators, ':' and tab / line-break characters with '_';
 * a blank label becomes "unknown".
 */
fun sanitizeSafGridItemTestIdLabel(label: String): String {
    // Trimming first means a label of only spaces or line breaks also yields "unknown" instead of
    // a prefix-only id.
    val trimmed = label.trim()
    if (trimmed.isEmpty()) return "unknown"
    // Each character is mapped one for one, so the id keeps the label's length, e.g. "a/b:c"
    // becomes "a_b_c".
    return trimmed.map { ch ->
        when (ch) {
            '/', ':', '\\', '\t', '\n', '\r' -> '_'
            else -> ch
        }
    }.joinToString("")
}

fun safGridItemTestId(label: String): String =
    SAF_GRID_ITEM_TEST_ID_PREFIX + sanitizeSafGridItemTestIdLabel(label)

internal val IMAGE_EXTENSIONS = setOf(
    ".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp", ".heic", ".heif"
)

internal val VIDEO_EXTENSIONS = setOf(
    ".mp4", ".mov", ".mkv", ".webm", ".avi", ".3gp", ".3g2",
    ".m4v", ".mpeg", ".mpg", ".ts", ".flv", ".wmv", ".ogv"
)

internal const val PREFS_NAME = "SafMediaGridPrefs"
internal const val KEY_TREE_URI = "saved_tree_uri"
internal const val GRID_COLUMNS = 3
internal const val ITEM_MARGIN_PX = 1
internal const val BATCH_SIZE = 30
internal const val MAX_SAF_SCAN_DEPTH = 64
internal const val PLACEHOLDER_COUNT = 18

/**
 * The MIME type is checked first; the extension match is a substring test, so ".ts" also matches a
 * segment such as "clip.tsx".
 */
internal fun isVideoUri(context: Context, uri: Uri): Boolean {
    val mimeType = context.contentResolver.getType(uri)
    if (mimeType != null && mimeType.startsWith("video/")) return true
    // Without a last path segment the whole URI string is searched, which is lowercased to match
    // the lowercase extension set.
    val path = (uri.lastPathSegment ?: uri.toString()).lowercase()
    return VIDEO_EXTENSIONS.any { path.contains(it) }
}
