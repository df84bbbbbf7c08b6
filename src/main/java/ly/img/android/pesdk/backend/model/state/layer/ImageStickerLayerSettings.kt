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
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.g
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

open class ImageStickerLayerSettings : SpriteLayerSettings {

  private var stickerSizeValue: Double by ImglySettings.c(
    0.75, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
    null, null, null, null, null
  )

  /**
   * The sticker asset that is used by the sticker instance.
   */
  var stickerConfigValue: ImageStickerAsset? by ImglySettings.c(
    null, ImageStickerAsset::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf(),
    null, null, null, null, null
  )
    private set

  private var serializeAspect: Double by ImglySettings.c(
    1.0, Double::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(),
    null, null, null, null, null
  )

  private var variantValue: Int by ImglySettings.c(
    0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
    null, null, null, null, null
  )

  var maxVariants = 1
    private set

  /**
   * Return TRUE if the sticker background should be removed.
   */
  var removeBackground: Boolean by ImglySettings.c(
    false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
    arrayOf("ImageStickerLayerSettings.REMOVE_BACKGROUND"),
    null, null, null, null, null
  )

  var backgroundRemovalSupport = StickerBackgroundRemovalSupport.UNKNOWN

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
    maxVariants = stickerConfig.c()
  }

  final override fun H(): String = "imgly_tool_sticker_options"
  final override fun I(): Float = 1F
  final override fun L(): Boolean = false
  final override fun M(): Int = 4
  final override fun x(): Boolean = k(Feature.STICKER)
  final override fun t(): Boolean = true
  final override fun d0(event: String): String {
    return "ImageStickerLayerSettings.$event"
  }

  final override fun describeContents(): Int = 0

  final override fun B(): LayerI {
    // A variant is swapped for its group asset so the layer always holds the group and an index
    // into it.
    val asset = resolveVariant(selectedStickerAsset)
    if (asset != selectedStickerAsset) {
      setStickerAsset(asset)
    } else {
      // For an unchanged asset only the variant count is refreshed, which throws when no sticker
      // config is set.
      maxVariants = stickerConfigValue!!.c()
    }

    // Use the animated layer when its class is available.
    if (C0() == IMGLYProduct.VESDK) {
      // When the animated layer class is missing the lookup fails and the plain sticker layer
      // below is used.
      try {
        val animatedStickerGlLayerClass =
          Class.forName("ly.img.android.pesdk.backend.layer.AnimatedStickerGlLayer")
        val imageStickerLayerSettingsParamClass = ImageStickerLayerSettings::class.java
        val constructor =
          animatedStickerGlLayerClass.getConstructor(
            StateHandler::class.java, imageStickerLayerSettingsParamClass
          )
        return constructor.newInstance(
          f()!!, this
        ) as LayerI
      } catch (e: ClassNotFoundException) {
      }
    }

    return StickerGlLayer(f()!!, this)
  }

  /**
   * Applies a sticker asset while holding the settings lock.
   */
  class SetStickerConfigTask(id: String,
                             val settings: ImageStickerLayerSettings,
                             val asset: ImageStickerAsset) : ThreadUtils.d(id) {
    override fun run() {

      // The lock keeps config, variant count and index consistent with each other while they
      // change.
      settings.settingsLock.withLock {
        val selectedSticker = settings.resolveVariant(asset)
        // The layer is recreated when switching between a GIF and a non GIF source.
        val reattach = settings.stickerConfigValue != null &&
          (selectedSticker.a.imageFormat == ImageFileFormat.GIF) !=
          (settings.stickerConfigValue?.a?.imageFormat == ImageFileFormat.GIF)

        if (reattach) {
          if (settings.g() is StateHandler) {
            settings.F().k()
          }
          // The layer field is cleared while its lock is held so it is rebuilt with the new format
          // before others see it.
          settings.t.lock()
          settings.s = null
        }

        settings.stickerConfigValue = selectedSticker
        settings.maxVariants = selectedSticker.c()
        // Keeps the index inside the new group; for example, index 5 with 3 variants becomes 2.
        settings.variantIndex %= selectedSticker.c()

        if (reattach) {
          settings.t.unlock()
          settings.N()
        }
        settings.e("ImageStickerLayerSettings.CONFIG", false)
      }
    }
  }

  val selectedStickerAsset: ImageStickerAsset
    get() = (stickerConfigValue as? g)?.let { it.d[variantIndex] } ?: stickerConfigValue!!

  /**
   * Index of the selected variant inside a sticker group.
   */
  var variantIndex: Int
    get() = variantValue
    set(value) {
      // Negative values are clamped to 0, so the index never points before the first variant.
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
        ImageSource.create(ly.img.android.R.drawable.imgly_icon_wait),
        ImageStickerAsset.OPTION_MODE.NO_OPTIONS
      )
    }
  }

  val stickerSize: Double
    get() = ly.img.android.pesdk.utils.q.a(stickerSizeValue, MIN_STICKER_SIZE, MAX_STICKER_SIZE)

  fun setTransform(x: Double, y: Double, scaleX: Double, rotate: Float) {
    val properties = SpriteLayerSettings.M
    this.x.setValue(this, properties[0], x)
    this.y.setValue(this, properties[1], y)

    // The raw scale is stored unclamped; the clamping happens when stickerSize is read.
    stickerSizeValue = scaleX

    k0(rotate)
    // Marks the placement as set before the position and placement events are sent.
    this.A.setValue(this, properties[3], true)

    e("ImageStickerLayerSettings.SpriteLayer.POSITION", false)
    e("ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID", false)
  }

  fun setStickerAsset(rawValue: ImageStickerAsset) {
    SetStickerConfigTask(
      "Set_Sticker_Source" + System.identityHashCode(null),
      this,
      rawValue
    ).b()
  }

  fun resolveVariant(asset: ImageStickerAsset): ImageStickerAsset {
    // Only assets with a parent id are looked up in their group; all others are returned
    // unchanged.
    asset.parentId?.let { parentId ->
      val parentAsset = f()!!.get(AssetConfig::class)
        .C(ImageStickerAsset::class.java, parentId)
      if (parentAsset is g) {
        parentAsset.d.forEachIndexed { index, imageStickerAsset ->
          if (imageStickerAsset.id == asset.id) {
            // The index of the matching child is stored and the group is returned in place of that
            // child.
            variantIndex = index
            return parentAsset
          }
        }
      }
    }
    return asset
  }
}
