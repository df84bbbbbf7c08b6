package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.FrameGlLayer
import ly.img.android.pesdk.backend.layer.base.LayerContract
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Settings of the frame layer of the image.
 */
open class FrameSettings : AbsLayerSettings {

    // <editor-fold desc="Parcelable and HasState">
    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    /**
     * Current [FrameAsset] object.
     *
     * This is a managed property and changing it without the supported methods, will make your
     * changes not reversable
     */
    var frameConfigValue: FrameAsset by settingsProperty(FrameAsset.NONE,
            strategy = RevertStrategy.PRIMITIVE,
            isApplyToAll = true)

    /**
     * Current frame group id.
     *
     * This is a managed property and changing it without the supported methods, will make your
     * changes not reversable
     */
    var groupId: Int by settingsProperty(-1,
            strategy = RevertStrategy.PRIMITIVE,
            isApplyToAll = true)

    var frameScale: Float by settingsProperty(0f,
            strategy = RevertStrategy.PRIMITIVE,
            isApplyToAll = true,
        invalidateTokens = arrayOf(PROPERTY_FRAME_SCALE)
    )

    var frameOpacity: Float by settingsProperty(1f,
        strategy = RevertStrategy.PRIMITIVE,
        isApplyToAll = true,
        invalidateTokens = arrayOf(PROPERTY_FRAME_OPACITY)
    )

/*
 * Layer methods
 */

    final override fun createLayer(): LayerContract = FrameGlLayer(settingsHandler, this)

    final override val toolId: String get() = "imgly_tool_frame"

    /**
     * The frame layer is scaled to FRAME_SCALE, which shrinks the fitted image by this factor in
     * EditorShowState.layerScale when the frame layer is selected.
     */
    final override val scaleFactor: Float get() = FRAME_SCALE

    final override fun isPreviewable(): Boolean = true

    final override val defaultGroupId: Int get() = 0
    // </editor-fold>

    /**
     * Replaces the frame asset with one of the same group that matches the current aspect.
     *
     * @param transformSettings The transform settings
     * @param config the asset config
     */
    fun updateFrameConfig(transformSettings: TransformSettings, config: AssetConfig) {
        // The effective aspect is read once so that the filter below compares every asset against
        // the same value.
        val effectiveAspect = transformSettings.effectiveAspect

        // Dynamic frames can adapt to the current aspect
        if (!frameConfigValue.isDynamic() && !frameConfigValue.matchesLimit(transformSettings.effectiveAspect)) {
            val frameAssets = config.getAssetLinker(FrameAsset::class.java)
            // A frame whose hash equals groupId and which fits the aspect is chosen first;
            // otherwise the first frame asset is used, and first() throws if there are none.
            frameConfigValue = frameAssets
                    .firstOrNull { it.hash == groupId && it.matchesLimit(effectiveAspect) }
                    ?: frameAssets.first()
            // The event is dispatched only when the frame was actually replaced.
            dispatchEvent(PROPERTY_FRAME_CONFIG)
        }
    }

    /**
     * Any two FrameSettings of the same class are equal, regardless of the chosen frame.
     */
    final override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            javaClass != other?.javaClass -> false
            else -> true
        }
    }

    /**
     * The hash is groupId, while equals ignores it, so equal instances can have different hashes.
     */
    final override fun hashCode(): Int = groupId

    /**
     * initSettings runs after super.onAttach so that the managed properties are registered with
     * the attached handler.
     */
    final override fun onAttach(stateHandler: StateHandler) {
        super.onAttach(stateHandler)
        initSettings()
    }

    final override val isFeatureEnabled: Boolean get() = hasFeature(Feature.FRAME)

    companion object {
        /**
         * The scale factor of the frame layer
         */
        @JvmField
        val FRAME_SCALE = 1.1f

        /**
         * Event types of the [FrameGlLayer]
         */
        val PROPERTY_FRAME_CONFIG = "FrameSettings.FRAME_CONFIG"

        val PROPERTY_FRAME_SCALE = "FrameSettings.FRAME_SCALE"

        val PROPERTY_FRAME_OPACITY = "FrameSettings.FRAME_OPACITY"

        @JvmField
        val CREATOR: Parcelable.Creator<FrameSettings> = object : Parcelable.Creator<FrameSettings> {
            override fun createFromParcel(source: Parcel): FrameSettings = FrameSettings(source)

            override fun newArray(size: Int): Array<FrameSettings?> = arrayOfNulls(size)
        }
    }
}
