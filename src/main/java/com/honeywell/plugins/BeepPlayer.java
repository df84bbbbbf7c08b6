/*
 * Holds a single static MediaPlayer that any code can set and reuse.
 */
package com.honeywell.plugins;

import android.media.MediaPlayer;

public final class BeepPlayer {

    public static MediaPlayer player;
}
