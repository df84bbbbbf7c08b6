/*
 * Builds one album tile as a vertical layout: a square cover image on top, then a bold one-line
 * album name, then a grey one-line info line. The three child views are created once as fields and
 * added to the layout in init. bindAlbum can then be called again and again to refill them. It
 * sets both texts, may set a test tag, and loads the cover through Glide only when both a
 * RequestManager and an image URI are present.
 */
package wix.com.mediamanager.album.views

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import wix.com.mediamanager.album.model.Album
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.views.SquareWixImageView
import wix.com.mediamanager.commons.views.WixTextView
import wix.com.mediamanager.core.model.MediaType
import wix.com.mediamanager.react_module.WixTestIds
import wix.com.mediamanager.util.getAlbumInfoStr
import wix.com.mediamanager.util.getImageUri
import wix.com.mediamanager.util.loadImage

internal class AlbumItemCoverView(context: Context) : LinearLayout(context) {

    companion object {
        private const val TEXT_SIZE = 18f
        private const val SEC_TEXT_SIZE = 14f

        /**
         * Passed to Glide's RoundedCorners, which reads it as pixels, not dp.
         */
        private const val CORNER_RADIUS = 12

        private const val ALBUM_NAME_TOP_MARGIN_DP = 12
        private val ALBUM_DESC_COLOR = Color.parseColor("#79838a")

        /**
         * Both transformations are created once in the companion and shared by every tile, so each
         * bind passes the same objects to loadImage.
         */
        private val COVER_CENTERCROP_TRANS = CenterCrop()
        private val COVER_ROUND_CORNERS_TRANS = RoundedCorners(CORNER_RADIUS)
    }

    private val coverView: SquareWixImageView = SquareWixImageView(context)
    private val albumNameView: WixTextView = WixTextView(context).apply {
        // COMPLEX_UNIT_DIP makes the size scale with screen density rather than being raw pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE)
        setOneLine(true)
        setBold(true)
        setLineHeight(2)
    }
    private val albumDescView: WixTextView = WixTextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, SEC_TEXT_SIZE)
        setTextColor(ALBUM_DESC_COLOR)
        setOneLine(true)
        setBold(false)
    }

    init {
        orientation = LinearLayout.VERTICAL

        // The order of these calls sets the vertical order on screen: cover, then name, then info
        // line.
        addCoverView()
        addAlbumNameView()
        addAlbumStatsView()
    }

    private fun addAlbumStatsView() {
        LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL }
                .also { addView(albumDescView, it) }
    }

    private fun addAlbumNameView() {
        LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply {
                    gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                    // dip converts the dp constant to pixels, so the gap between cover and name
                    // matches across screen densities.
                    topMargin = dip(ALBUM_NAME_TOP_MARGIN_DP)
                }
                .also { addView(albumNameView, it) }
    }

    private fun addCoverView() {
        coverView.also {
            // The cover spans the full width of the tile, and its height is left to the image view
            // to decide.
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .let { params -> addView(it, params) }
        }
    }

    /**
     * With the default null RequestManager, or an album without an image URI, only the texts
     * change and the cover view keeps whatever it showed before.
     */
    fun bindAlbum(album: Album, mediaType: MediaType, glideRequestManager: RequestManager? = null) {
        albumNameView.text = album.albumName
        // The info text depends on the media type's reactKey, so the same album can show different
        // info under different media types.
        albumDescView.text = album.getAlbumInfoStr(mediaType.reactKey)

        // This is a substring match, so any album name containing "All Media" gets the tag, and
        // nothing here clears the tag on a later bind.
        if (album.albumName.contains("All Media"))
            setTag(WixTestIds.get("AllPhotosAlbumTestId"))

        val imageUri = album.wixImage.imageUri
        if (glideRequestManager != null && imageUri != null) {
            // Glide applies center-crop first and rounded corners second, so the corners are cut
            // from the already cropped image.
            coverView.loadImage(imageUri, glideRequestManager, asAlbumImageView = false,
                    transformation = COVER_CENTERCROP_TRANS,
                    secondTransformation = COVER_ROUND_CORNERS_TRANS)
        }
    }
}
