/*
 * Base for layer settings, which own a lazily made layer. The layer is made on the first read of
 * layer, or in onAddedToLayerList, and dropLayer discards it. Both run under the object's monitor,
 * so a drop can't interleave with making the layer. Edit mode is kept in sync with
 * LayerListSettings: a tool panel passes updateSelection = true, and the change is announced by an
 * EDIT_MODE event. The many open properties describe how the layer behaves in the editor.
 * Subclasses supply createLayer and override those properties.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import ly.img.android.pesdk.backend.layer.base.LayerBase
import ly.img.android.pesdk.backend.layer.base.LayerContract
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import java.util.concurrent.locks.ReentrantLock

/**
 * Settings of one layer of the image (transform, frame, overlay, sticker, text, ...), held in the
 * [LayerListSettings]. The layer that draws and handles touches is made by [createLayer] once the
 * settings are attached to a [StateHandler].
 */
abstract class AbsLayerSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Null until the layer is first read, and null again after dropLayer.
     */
    private var layerInstance: LayerContract? = null

    /**
     * Makes the layer of these settings.
     */
    protected abstract fun createLayer(): LayerContract

    /**
     * The layer of these settings, made on first use.
     */
    val layer: LayerContract
        /**
         * Synchronized, so two threads can't both call createLayer and end up holding different
         * layers.
         */
        @Synchronized get() = layerInstance ?: createLayer().also { layerInstance = it }

    /** Whether the layer was made already. */
    val hasLayer: Boolean get() = layerInstance != null

    /** The state handler these settings are attached to. */
    val settingsHandler: StateHandler
        get() = handler ?: throw StateUnboundedException()

    /**
     * Throws StateUnboundedException while the settings are not attached to a handler.
     */
    fun getStateHandler(): StateHandler = settingsHandler

    /** The id of the tool that edits this layer, or null for none. */
    open val toolId: String? get() = null

    /** The title of the layer in lists, or null for none. */
    open val labelResId: Int? get() = null

    /** How much the image is scaled down while this layer is selected. */
    open val scaleFactor: Float get() = 1f

    /** The scale of a new layer. */
    open val defaultScale: Float get() = 1f

    /** The group a layer of this kind starts in. */
    open val defaultGroupId: Int get() = 0

    /** Whether the layer has settings to show. */
    open val settingsVisible: Boolean get() = false

    /** Whether the layer is drawn in the preview. */
    open fun isPreviewable(): Boolean = false

    /** Whether only one layer of this class may be in the list. */
    open val isSingleton: Boolean get() = true

    /** The canvas mode flags while this layer is selected; null for the default. */
    open val canvasFlags: Int? get() = null

    private var inEditMode = false

    /** Whether the layer is the one being edited (the selected layer). */
    fun isInEditMode(): Boolean = inEditMode

    /**
     * Puts the layer into or out of edit mode. A tool panel passes [updateSelection] = true, so
     * the [LayerListSettings] selects or deselects the layer too; the layer list itself passes
     * false, as it has set the selection already.
     */
    fun setInEditMode(inEditMode: Boolean, updateSelection: Boolean) {
        // The change is checked before the field is written, so the event fires only on a real
        // switch. The selection update still runs even when nothing changed.
        val changed = this.inEditMode != inEditMode
        this.inEditMode = inEditMode
        if (updateSelection) {
            val layerList = getState(LayerListSettings::class.java)
            if (inEditMode) layerList.setSelectedLayer(this) else layerList.deselectLayer(this)
        }
        if (changed) dispatchEvent("AbsLayerSettings.EDIT_MODE", false)
    }

    /**
     * Called by the [LayerListSettings] once the layer is in its list and attached: under a
     * [StateHandler] the layer is made now, so the list's listeners find it, registered for the
     * state calls its event accessor map names, and attached to the UI (it follows its settings).
     */
    open fun onAddedToLayerList() {
        // Outside a StateHandler nothing happens here, and the layer is made later on first
        // access. The layer is registered before onAttachedToUI runs, so it already receives state
        // calls there.
        if (parentHandler is StateHandler) {
            settingsHandler.registerListener(layer)
            (layer as? LayerBase)?.onAttachedToUI(settingsHandler)
        }
    }

    /** The layer if it was made already, else null (the editor view draws only made layers). */
    val layerOrNull: LayerContract?
        get() = layerInstance

    /** Set while the editor view hands a touch to the layer that it moves without selection. */
    @JvmField
    var touching = false

    /** Whether the layer can be selected in the editor by a tap. */
    open val isSelectable: Boolean get() = false

    /** Held while the layer is dropped to be made again (a sticker switching between GIF and still). */
    @JvmField
    val layerLock = ReentrantLock()

    /** Drops the made layer; the next [layer] access makes it again. */
    @Synchronized
    fun dropLayer() {
        // Only the reference is cleared. The next read of layer calls createLayer again.
        layerInstance = null
    }
}
