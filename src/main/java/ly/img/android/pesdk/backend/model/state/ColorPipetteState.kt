/*
 * Keeps the pipette's position, picked colour and loupe image for the colour options, and tells
 * listeners of each change through its events. A move goes through setPosition, which raises
 * positionChanged. Whoever then picks the colour hands it to setPipetteColor, which updates both
 * the exact colour and the smoothed one. previewBitmap is shared between threads and is only to be
 * read or replaced while holding bitmapLock.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import ly.img.android.pesdk.backend.layer.ColorPipetteLayer
import ly.img.android.pesdk.backend.layer.base.LayerContract

/**
 * The colour pipette of the colour options: where its loupe stands (view pixels; zero or less
 * while never placed), the colour picked there, the smoothed colour shown while it moves, and the
 * magnified image under it. ColorPipetteLayer draws and moves it; the colour is picked from the
 * rendered image at [positionX]/[positionY] whenever [positionChanged] is set.
 */
open class ColorPipetteState : AbsUILayerState {

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    /**
     * Stays -1 until setPosition is first called; the setter is private, so setPosition is the one
     * way to move it.
     */
    var positionX = -1f
        private set

    var positionY = -1f
        private set

    /** Set by a move of the pipette; the colour is picked again (and the flag cleared) then. */
    @JvmField
    val positionChanged = AtomicBoolean(false)

    /** The colour under the pipette. */
    var pipetteColor = Color.WHITE
        private set

    /** The colour shown in the loupe: it follows [pipetteColor] smoothly as the pipette moves. */
    var previewColor = Color.WHITE
        private set

    /** The magnified image around the pipette; read and replaced under [bitmapLock]. */
    @JvmField
    var previewBitmap: Bitmap? = null

    @JvmField
    val bitmapLock = ReentrantLock()

    /** The loupe shows while the pipette is the tool being used. */
    val isPipetteVisible: Boolean
        get() = isInEditMode()

    /**
     * Both coordinates are written before positionChanged is raised, so a reader that finds the
     * flag set also finds the new position; POSITION is sent last.
     */
    fun setPosition(x: Float, y: Float) {
        positionX = x
        positionY = y
        positionChanged.set(true)
        dispatchEvent("ColorPipetteState.POSITION", false)
    }

    /**
     * Takes the colour picked under the pipette: [pipetteColor] becomes it at once (COLOR), the
     * [previewColor] moves half way towards it each time (SMOOTH_COLOR), so it settles as the
     * pipette rests.
     */
    fun setPipetteColor(color: Int) {
        // COLOR is sent only for a colour that differs from the stored one, while the smoothing
        // below runs on every call.
        if (pipetteColor != color) {
            pipetteColor = color
            dispatchEvent("ColorPipetteState.COLOR", false)
        }
        // Each channel takes the mean rounded up. A preview red of 0 with a colour red of 255
        // gives (0 + 255 + 1) / 2 = 128, then 192, 224 and so on; the +1 lets the step from 254
        // reach 255.
        val smooth = Color.argb(
            (Color.alpha(previewColor) + Color.alpha(color) + 1) / 2,
            (Color.red(previewColor) + Color.red(color) + 1) / 2,
            (Color.green(previewColor) + Color.green(color) + 1) / 2,
            (Color.blue(previewColor) + Color.blue(color) + 1) / 2
        )
        // SMOOTH_COLOR is sent only when the smoothed colour differs, so calls that leave it
        // unchanged send nothing.
        if (smooth != previewColor) {
            previewColor = smooth
            dispatchEvent("ColorPipetteState.SMOOTH_COLOR", false)
        }
    }

    /**
     * HistoryState leaves out settings for which this is false, so pipette moves add no undo
     * steps.
     */
    override fun isSaveAllowed(): Boolean = false

    /**
     * Each call builds a new ColorPipetteLayer on the state handler.
     */
    override fun createLayer(): LayerContract = ColorPipetteLayer(getStateHandler())

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ColorPipetteState> = object : Parcelable.Creator<ColorPipetteState> {
            override fun createFromParcel(source: Parcel): ColorPipetteState = ColorPipetteState(source)

            override fun newArray(size: Int): Array<ColorPipetteState?> = arrayOfNulls(size)
        }
    }
}
