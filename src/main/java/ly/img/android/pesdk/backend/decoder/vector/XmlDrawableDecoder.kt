/*
 * Inflates the drawable from resources afresh for every size, state or bitmap request, and draws
 * it stretched over a bitmap of the requested size.
 */
package ly.img.android.pesdk.backend.decoder.vector

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.annotation.Keep
import ly.img.android.pesdk.backend.decoder.VectorDecoder
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.constant.DrawableState

/**
 * Decodes XML drawable resources (vector, shape and state list drawables) by drawing them as Android inflates them.
 */
@Keep
class XmlDrawableDecoder : VectorDecoder {

    @Keep
    constructor(resources: Resources, resourceId: Int) : super(resources, resourceId)

    @Keep
    constructor(resources: Resources, uri: Uri) : super(resources, uri)

    override fun getDrawable(): Drawable {
        val res = resources!!
        // A uri source is looked up by name: its last path segment is the drawable name and its
        // authority the package.
        val id = if (resourceId != 0) resourceId else res.getIdentifier(uri.lastPathSegment, "drawable", uri.authority)
        return res.getDrawable(id, null)
    }

    override val isStateful: Boolean
        get() = getDrawable().isStateful

    override fun decodeSize(): ImageSize {
        val drawable = getDrawable()
        // Drawables without an intrinsic size report -1; the minimum of 1 keeps the size positive.
        return ImageSize(drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), 0)
    }

    override fun decodeAsBitmap(bitmapMaxWidth: Int, bitmapMaxHeight: Int, section: RectF?, imageState: DrawableState?): Bitmap? {
        val drawable = getDrawable()
        // Sets the state before drawing, so a state list drawable picks the matching item.
        if (imageState != null) drawable.state = imageState.state
        val bitmap = Bitmap.createBitmap(bitmapMaxWidth.coerceAtLeast(1), bitmapMaxHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        if (section != null) canvas.translate(-section.left, -section.top)
        // The bounds fill the whole bitmap, so the drawable is stretched without keeping its
        // aspect ratio.
        drawable.setBounds(0, 0, bitmapMaxWidth, bitmapMaxHeight)
        drawable.draw(canvas)
        return bitmap
    }
}
