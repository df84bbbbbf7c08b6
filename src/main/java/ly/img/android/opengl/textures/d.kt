/*
 * Holds the image being edited and draws any region of it into a frame buffer texture at that
 * texture's size. Setting an image through `d(source)` stores it in `c` and then runs the `d`
 * callback so the user can draw again. Each draw through `c(region, target, finalQuality)` decodes
 * the region to a bitmap the size of the target, uploads it into one reused `GlImageTexture` and
 * copies that into the target.
 */
package ly.img.android.opengl.textures

import android.graphics.RectF
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * The editor's source image as a texture (known only by this shrunk name, as its caller
 * RoxLoadOperation uses it): [d] sets the image and [c] holds it; `c(region, target, final)`
 * draws a region of the image, decoded at the target's size, into the target texture.
 */
class d : GlObject() {

    /** The image shown, null until one is set. */
    var c: ImageSource? = null
        /**
         * Only `d(source)` can change the image, which keeps the stored image and the callback in
         * step.
         */
        private set

    /** Called when a new image was set, so the user of the texture draws again. */
    var d: (() -> Unit)? = null

    /**
     * One texture is reused for every draw, and each call overwrites its content with the newly
     * decoded bitmap.
     */
    private val tile = GlImageTexture()

    /**
     * The image is stored before the callback runs, so a redraw started from the callback already
     * sees the new image.
     */
    fun d(source: ImageSource) {
        c = source
        d?.invoke()
    }

    /**
     * Draws [region] (in image pixels) of the image into [target], scaled to the target's size.
     *
     * @return false without an image, for an empty region or when the image cannot be decoded
     */
    fun c(region: MultiRect, target: GlFrameBufferTexture, finalQuality: Boolean): Boolean {
        val source = c ?: return false
        // A region with a width or height of zero or less, such as one 0 pixels wide, returns
        // false before any decoding is tried.
        if (region.width() <= 0f || region.height() <= 0f) return false
        // The first rectangle is the target's full size, for example 0,0 to 512,512 for a 512x512
        // target. The source is asked for `region` decoded at that size, and a null result means
        // the image could not be read.
        val bitmap = source.getBitmap(RectF(0f, 0f, target.width.toFloat(), target.height.toFloat()), region)
            ?: return false
        tile.setBitmap(bitmap)
        // The bitmap must be uploaded into the tile before the copy, because the copy reads the
        // tile and not the bitmap.
        GlFrameBufferTexture.copyTexture(target, tile)
        return true
    }
}
