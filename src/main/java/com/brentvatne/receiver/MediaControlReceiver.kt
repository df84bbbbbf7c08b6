/*
 * Handles "rnv_media_control" broadcasts by reading the "rnv_control_type" extra and setting the
 * player's paused state: 1 resumes playback and 2 pauses it.
 */
package com.brentvatne.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brentvatne.exoplayer.ReactExoplayerView
import com.facebook.react.uimanager.P

class MediaControlReceiver(
    val themedContext: P,
    val playerView: ReactExoplayerView
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != "rnv_media_control") return
        // A missing extra defaults to 0, which, like any other unlisted value, is ignored.
        when (intent.getIntExtra("rnv_control_type", 0)) {
            1 -> playerView.setPausedModifier(false)
            2 -> playerView.setPausedModifier(true)
        }
    }
}
