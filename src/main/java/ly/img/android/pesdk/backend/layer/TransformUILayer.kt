/*
 * A crop overlay layer that mirrors state rather than handling input. It takes the crop rect from
 * TransformSettings and the canvas transformation from EditorShowState into permanent objects and
 * marks itself dirty; onTouch and onUpdate do nothing. It is visible only between onStart and
 * onStop, and onStart takes the crop rect without animation.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Rect
import ly.img.android.pesdk.backend.layer.base.LayerContract
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation2
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TouchEventChunk

/**
 * The crop layer of the transform tool: it shows the crop rect of [TransformSettings] over the
 * image and follows the settings' aspect and rotation events (TransformLayerCalls).
 */
open class TransformUILayer(private val stateHandler: StateHandler) : LayerContract {

    /** When set, the next crop update is applied without animation (then cleared). */
    @JvmField
    var skipNextAnimation = false

    @JvmField
    var animationEnabled = true

    /**
     * Looked up lazily on first use, such as the updateCropRect call in onStart.
     */
    private val transformSettings: TransformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }

    /** The crop rect shown, in image pixels. */
    @JvmField
    val shownCropRect: MultiRect = MultiRect.obtainPermanent()

    private val layerBounds = Rect()
    private var running = false
    private var dirty = true

    /**
     * Takes the crop rect of the settings as the one shown. [animated] tells whether the change may
     * be animated; the rect reached is the same.
     */
    open fun updateCropRect(animated: Boolean) {
        val cropRect = transformSettings.cropRect
        // The settings' rect is recycled right after set, so only shownCropRect is kept; animated
        // does not change the result here.
        shownCropRect.set(cropRect)
        cropRect.recycle()
        dirty = true
    }

    /** The canvas transformation of the editor view (image pixels to view pixels). */
    @JvmField
    val transformation: Transformation2 = Transformation2.obtainPermanent()

    /** Takes the editor view's current canvas transformation from [showState]. */
    open fun applyTransformation(showState: EditorShowState) {
        val canvasTransformation = showState.getCanvasTransformation()
        // The pooled transformation from the show state is recycled right after set, so only the
        // permanent field is kept.
        transformation.set(canvasTransformation)
        canvasTransformation.recycle()
        dirty = true
    }

    /** Asks for a redraw of the layer. */
    open fun invalidateLayer() {
        dirty = true
    }

    override fun isVisible(): Boolean = running

    override fun setSize(layerWidth: Int, layerHeight: Int) {
        // setSize and setBounds both overwrite layerBounds, so the later call wins.
        layerBounds.set(0, 0, layerWidth, layerHeight)
    }

    override fun setBounds(canvasBounds: Rect) {
        layerBounds.set(canvasBounds)
    }

    override fun onTouch(touchEvent: TouchEventChunk): Boolean = false

    override fun onUpdate(touchEvent: TouchEventChunk) {}

    override fun onStart() {
        running = true
        updateCropRect(false)
    }

    override fun isRunning(): Boolean = running

    override fun onStop() {
        // Only ends visibility; the shown rect and the transformation are kept for the next start.
        running = false
    }

    override fun isSelectable(): Boolean = false

    override fun isDirty(): Boolean = dirty
}
