/*
 * Plays media URLs through one ExoPlayer by adding each URL as an extractor source to a single
 * concatenating source, which the player is prepared with once at construction. preparedUrls maps
 * each URL to its window index in that concatenation, so prepare must run for a URL before play
 * can seek to it. play jumps to that index from position zero and starts playback, re-preparing
 * first if the player holds an error. release stops and frees the player and empties the map, the
 * concatenation and the playing state.
 */
package wix.com.mediamanager.wixmedia.player

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import wix.com.mediamanager.commons.log
import wix.com.mediamanager.commons.extensions.isValidUrlOrLocalPath

class WixMediaPlayer(context: Context, private val exoPlayer: ExoPlayer) {
    /**
     * Set by play, compared by isCurrentlyPlaying and reset by release.
     */
    private var currentlyPlayingUrl: String = ""
    private val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(context, Util.getUserAgent(context, USER_AGENT_APP_NAME))

    private val dynamicMediaSource = ConcatenatingMediaSource()
    /**
     * Maps each URL to its window index in dynamicMediaSource; the indexes stay correct only while
     * the map and the concatenation grow together and are cleared together.
     */
    private val preparedUrls = mutableMapOf<String, Int>()
    private var isPlaying = false

    init {
        // The concatenation is empty here; sources added later by prepare extend the same prepared
        // timeline.
        exoPlayer.prepare(dynamicMediaSource)
    }

    fun prepare(url : String) : Boolean {
        if (!url.isValidUrlOrLocalPath()) return false

        // A stored index is trusted only if it is below the concatenation's current size. For
        // example, index 2 with size 3 is logged as already prepared, while a stale index is added
        // again.
        val prevPosition = preparedUrls[url]?:KEY_NOT_FOUND
        when {
            (prevPosition!= KEY_NOT_FOUND) && (prevPosition < dynamicMediaSource.size) -> { log("already prepared :$url", tag = TAG) }
            else -> {
                log("preparing $url", tag = TAG)
                addMediaSource(url)
            }
        }
        return true
    }

    private fun addMediaSource(s: String) {
        val mediaSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(s))
        // The index is read before adding, so the first URL gets 0, the second 1, and so on,
        // matching each source's position in the concatenation.
        val size = preparedUrls.size
        dynamicMediaSource.addMediaSource(mediaSource)
        preparedUrls[s] = size
    }

    fun release() {
        if (exoPlayer.playbackState != Player.STATE_IDLE) exoPlayer.stop()
        exoPlayer.release()
        currentlyPlayingUrl = ""
        preparedUrls.clear()
        dynamicMediaSource.clear()
        isPlaying = false
    }

    fun isCurrentlyPlaying(newUrl: String) = (currentlyPlayingUrl == newUrl)

    fun play(url: String, playerView: PlayerView): Boolean {
        // Returns false for a URL that prepare has not added.
        if (!preparedUrls.containsKey(url)) return false
        // A player that holds an error is reset and prepared again before seeking.
        checkForErrorAndReprepare()
        val newIndex = preparedUrls[url]!!
        // Playback is held off while the view is attached and the seek runs, then started once the
        // player sits on the new item.
        exoPlayer.playWhenReady = false
        playerView.player = exoPlayer
        // Seeks to the start of the window at this URL's index.
        exoPlayer.seekTo(newIndex, 0)
        exoPlayer.playWhenReady = true
        currentlyPlayingUrl = url
        isPlaying = true
        return true
    }

    private fun checkForErrorAndReprepare() {
        exoPlayer.playbackError?.run {
            // stop(true) resets the player and clears the error; preparing the same concatenation
            // restores every added item at its old index.
            exoPlayer.stop(true)
            exoPlayer.prepare(dynamicMediaSource)
        }
    }

    /**
     * Reports this class's own flag, set by play and cleared by pause or release, not the player's
     * live state.
     */
    fun isPlaying() = isPlaying

    fun pauseCurrentPlayback() {
        isPlaying = false
        exoPlayer.playWhenReady = false
    }

    companion object{
        private const val USER_AGENT_APP_NAME = "react-media-manager"
        private const val KEY_NOT_FOUND = -1
        private const val TAG: String = "mm-exoplayer"
    }
}
