/*
 * Holds the settings of one image sticker layer: its asset, size, variant and background-removal
 * flag, most of them as ImglySettings properties. An asset may be a StickerGroupAsset whose
 * stickers are variants. resolveVariant maps a variant back to its group and stores the variant's
 * position in variantIndex, and selectedStickerAsset reads that position back. Asset changes run
 * in SetStickerConfigTask on a worker thread under settingsLock, which drops and re-adds the layer
 * when the source switches between GIF and non-GIF. createLayer builds the GL layer and prefers an
 * animated layer class found by reflection.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import ly.img.android.Feature
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.bgremoval.StickerBackgroundRemovalSupport
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.StickerGlLayer
import ly.img.android.pesdk.backend.layer.base.LayerBase
import ly.img.android.pesdk.backend.layer.base.LayerContract
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.StickerGroupAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ThreadUtils

open class ImageStickerLayerSettings : SpriteLayerSettings {

  /**
   * Stored unclamped; stickerSize clamps it when read.
   */
  private var stickerSizeValue: Double by ImglySettings.SettingsProperty(
    0.75, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
    null, null, null, null, null
  )

  /**
   * The sticker asset that is used by the sticker instance.
   */
  var stickerConfigValue: ImageStickerAsset? by ImglySettings.SettingsProperty(
    null, ImageStickerAsset::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf(),
    null, null, null, null, null
  )
    private set

  var serializeAspect: Double by ImglySettings.SettingsProperty(
    1.0, Double::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(),
    null, null, null, null, null
  )

  private var variantValue: Int by ImglySettings.SettingsProperty(
    0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
    null, null, null, null, null
  )

  /**
   * Plain field, not a settings property; it is refreshed from the asset's count() in the
   * constructor, in createLayer and in SetStickerConfigTask.
   */
  var maxVariants = 1
    private set

  /**
   * Return TRUE if the sticker background should be removed.
   */
  var removeBackground: Boolean by ImglySettings.SettingsProperty(
    false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
    arrayOf("ImageStickerLayerSettings.REMOVE_BACKGROUND"),
    null, null, null, null, null
  )

  var backgroundRemovalSupport = StickerBackgroundRemovalSupport.UNKNOWN

  /**
   * Held by SetStickerConfigTask while asset, variant count and index are changed together.
   */
  val settingsLock = ReentrantLock()

  @Keep
  @JvmOverloads
  constructor(parcel: Parcel? = null) : super(parcel)

  /**
   * Creates a new [ImageStickerLayerSettings] with the passed [stickerConfig] settings.
   *
   * @param stickerConfig The [ImageStickerAsset] that should be used by the new layer.
   */
  @Keep
  constructor(stickerConfig: ImageStickerAsset) : this(null as Parcel?) {
    this.stickerConfigValue = stickerConfig
    // Assigned directly rather than through setStickerAsset, so no task runs and no CONFIG event
    // is dispatched.
    maxVariants = stickerConfig.count()
  }

  final override val toolId: String get() = "imgly_tool_sticker_options"
  final override val defaultScale: Float get() = 1F
  final override val isSingleton: Boolean get() = false
  final override val defaultGroupId: Int get() = 4
  final override val isFeatureEnabled: Boolean get() = hasFeature(Feature.STICKER)
  final override val isSelectable: Boolean get() = true
  final override fun prefixEvent(event: String): String {
    return "ImageStickerLayerSettings.$event"
  }

  final override fun describeContents(): Int = 0

  final override fun createLayer(): LayerContract {
    // For a variant whose parent is a group, resolution yields the group, which differs from the
    // selected sticker and is applied asynchronously through setStickerAsset; resolveVariant also
    // updates variantIndex as a side effect.
    val asset = resolveVariant(selectedStickerAsset)
    if (asset != selectedStickerAsset) {
      setStickerAsset(asset)
    } else {
      maxVariants = stickerConfigValue!!.count()
    }

    // Use the animated layer when its class is available.
    if (getProduct() == IMGLYProduct.VESDK) {
      // If the class cannot be found, the catch falls through to the plain StickerGlLayer below.
      try {
        val animatedStickerGlLayerClass =
          Class.forName("ly.img.android.pesdk.backend.layer.AnimatedStickerGlLayer")
        val imageStickerLayerSettingsParamClass = ImageStickerLayerSettings::class.java
        val constructor =
          animatedStickerGlLayerClass.getConstructor(
            StateHandler::class.java, imageStickerLayerSettingsParamClass
          )
        return constructor.newInstance(
          settingsHandler, this
        ) as LayerContract
      } catch (e: ClassNotFoundException) {
      }
    }

    return StickerGlLayer(settingsHandler, this)
  }

  /**
   * Applies a sticker asset while holding the settings lock.
   */
  class SetStickerConfigTask(id: String,
                             val settings: ImageStickerLayerSettings,
                             val asset: ImageStickerAsset) : ThreadUtils.WorkerThreadTask(id) {
    override fun run() {

      settings.settingsLock.withLock {
        // Resolving first stores a variant's group instead of the variant, with variantIndex set
        // to the variant's position.
        val selectedSticker = settings.resolveVariant(asset)
        // The layer is recreated when switching between a GIF and a non GIF source.
        val reattach = settings.stickerConfigValue != null &&
          (selectedSticker.stickerSource.getImageFormat() == ImageFileFormat.GIF) !=
          (settings.stickerConfigValue?.stickerSource?.getImageFormat() == ImageFileFormat.GIF)

        if (reattach) {
          if (settings.parentHandler is StateHandler) {
            (settings.layer as? LayerBase)?.onDetachedFromUI(settings.settingsHandler)
          }
          // layerLock is held from dropping the layer until the new config, count and index are
          // written.
          settings.layerLock.lock()
          settings.dropLayer()
        }

        settings.stickerConfigValue = selectedSticker
        settings.maxVariants = selectedSticker.count()
        // Keeps the index within the new variant count, e.g. index 5 with a count of 3 becomes 2.
        settings.variantIndex %= selectedSticker.count()

        if (reattach) {
          settings.layerLock.unlock()
          // The lock is released before onAddedToLayerList is called.
          settings.onAddedToLayerList()
        }
        // Dispatched on every run, whether or not the layer was recreated.
        settings.dispatchEvent("ImageStickerLayerSettings.CONFIG", false)
      }
    }
  }

  /**
   * For a group it picks the sticker at variantIndex; otherwise it returns the config itself,
   * which must not be null.
   */
  val selectedStickerAsset: ImageStickerAsset
    get() = (stickerConfigValue as? StickerGroupAsset)?.let { it.stickers[variantIndex] } ?: stickerConfigValue!!

  /**
   * Index of the selected variant inside a sticker group.
   */
  var variantIndex: Int
    get() = variantValue
    set(value) {
      // Negative indices become 0, e.g. -2 is stored as 0; there is no upper bound here.
      variantValue = value.coerceAtLeast(0)
    }

  companion object {
    @JvmField
    val MIN_STICKER_SIZE = 0.05
    @JvmField
    val MAX_STICKER_SIZE = 2.5

    @JvmField
    val CREATOR: Parcelable.Creator<ImageStickerLayerSettings> =
      object : Parcelable.Creator<ImageStickerLayerSettings> {
        override fun createFromParcel(source: Parcel): ImageStickerLayerSettings {
          return ImageStickerLayerSettings(source)
        }

        override fun newArray(size: Int): Array<ImageStickerLayerSettings?> {
          return arrayOfNulls(size)
        }
      }

    init {
      // Built once when the class is loaded; the instance is not kept.
      ImageStickerAsset(
        "sticker_not_loaded",
        ImageSource.create(com.alrolio.android.R.drawable.imgly_icon_wait),
        ImageStickerAsset.OPTION_MODE.NO_OPTIONS
      )
    }
  }

  /**
   * For example, a stored 3.0 reads as 2.5 and 0.01 reads as 0.05.
   */
  val stickerSize: Double
    get() = MathUtils.clamp(stickerSizeValue, MIN_STICKER_SIZE, MAX_STICKER_SIZE)

  fun setTransform(x: Double, y: Double, scaleX: Double, rotate: Float) {
    normalizedXValue = x
    normalizedYValue = y

    // scaleX is stored as the sticker size, so out-of-range values are kept as given and clamped
    // only when read through stickerSize.
    stickerSizeValue = scaleX

    rotationValue = rotate
    hasInitialPosition = true

    // Dispatched after all fields are written, so listeners see the complete transform.
    dispatchEvent("ImageStickerLayerSettings.SpriteLayer.POSITION", false)
    dispatchEvent("ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID", false)
  }

  fun setStickerAsset(rawValue: ImageStickerAsset) {
    // Returns at once; the asset is applied later on a worker thread, and the identity hash makes
    // the task id distinct per settings instance.
    SetStickerConfigTask(
      "Set_Sticker_Source" + System.identityHashCode(this),
      this,
      rawValue
    ).start()
  }

  /**
   * Returns the parent group when asset.parentId names a StickerGroupAsset that contains a sticker
   * with the same id, and stores that sticker's position in variantIndex; otherwise it returns
   * asset unchanged and leaves variantIndex alone.
   */
  fun resolveVariant(asset: ImageStickerAsset): ImageStickerAsset {
    asset.parentId?.let { parentId ->
      val parentAsset = settingsHandler.getStateModel(AssetConfig::class.java)
        .getAssetById(ImageStickerAsset::class.java, parentId)
      if (parentAsset is StickerGroupAsset) {
        parentAsset.stickers.forEachIndexed { index, imageStickerAsset ->
          if (imageStickerAsset.id == asset.id) {
            variantIndex = index
            // The non-local return from the forEachIndexed lambda stops at the first matching id.
            return parentAsset
          }
        }
      }
    }
    return asset
  }
}
