/*
 * Wraps a stored result callback with its result code and intent, so a worker can deliver them
 * later by calling run.
 */
package ly.img.android.pesdk.ui.activity

import android.content.Intent
import ly.img.android.pesdk.utils.ThreadUtils

internal class ActivityResultTask(
    private val callback: ImgLyActivity.ResultCallback,
    private val resultCode: Int,
    private val data: Intent?
) : ThreadUtils.DelayedTask("onActivityResult", 0) {
    public override fun run() {
        callback.onResult(resultCode, data)
    }
}
