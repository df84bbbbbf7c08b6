/*
 * logd, loge and logw pass a level code, tag and message to wixLog, which writes only when its
 * build check fails: error and warn go to SentryLogcatAdapter, anything else to FS.log_d.
 */
package com.alrolio.utilities

import com.fullstory.FS
import io.sentry.android.core.SentryLogcatAdapter
import java.util.Locale

private const val WIX_ONE_APP_TAG = "WixOneApp"
/**
 * These codes are only matched for equality, so their order has no effect; an unmatched code takes
 * the FS.log_d path.
 */
private const val LOG_LEVEL_ERROR = -1
private const val LOG_LEVEL_DEBUG = 0
private const val LOG_LEVEL_WARN = 1

fun logd(message: Any?, tag: String = WIX_ONE_APP_TAG) {
    wixLog(LOG_LEVEL_DEBUG, tag, message)
}

fun loge(message: Any?, tag: String = WIX_ONE_APP_TAG) {
    wixLog(LOG_LEVEL_ERROR, tag, message)
}

fun logw(message: Any?, tag: String = WIX_ONE_APP_TAG) {
    wixLog(LOG_LEVEL_WARN, tag, message)
}

// Logging is only enabled outside the production environment
private fun wixLog(level: Int, tag: String = WIX_ONE_APP_TAG, message: Any?) {
    val prodBuildType = "production".lowercase(Locale.ROOT) == "production"

    if (!prodBuildType) {
        when (level) {
            // A null message is written as the text "null message".
            LOG_LEVEL_ERROR -> SentryLogcatAdapter.e(tag, (message ?: "null message").toString())
            LOG_LEVEL_WARN -> SentryLogcatAdapter.w(tag, (message ?: "null message").toString())
            else -> FS.log_d(tag, (message ?: "null message").toString())
        }
    }
}
