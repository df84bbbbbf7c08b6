package wix.com.mediamanager.commons.extensions

import android.os.SystemClock
import android.view.View
import android.widget.ImageView

/** Density-independent pixels to pixels, rounded to the nearest pixel. */
fun View.dip(value: Int): Int = dip(value.toFloat())

fun View.dip(value: Float): Int = Math.round(value * resources.displayMetrics.density)

private const val SAFE_CLICK_INTERVAL_MS = 600L

/**
 * A click listener that ignores a second tap arriving within [SAFE_CLICK_INTERVAL_MS] of the last
 * one handled, so a double tap does not run an action twice.
 */
fun View.setSafeClickListener(onSafeClick: () -> Unit) {
    var lastClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime == 0L || now - lastClickTime >= SAFE_CLICK_INTERVAL_MS) {
            lastClickTime = now
            onSafeClick()
        }
    }
}

fun setImageResource(view: ImageView, resId: Int) = view.setImageResource(resId)

fun setBackgroundResource(view: View, resId: Int) = view.setBackgroundResource(resId)

fun setBackgroundColor(view: View, color: Int) = view.setBackgroundColor(color)
