/*
 * Holds the crop, rotation, flip and crop-aspect state of an image editor and turns it into pixel
 * crop rects and transformation matrices. The crop is stored relative to the image rect, with 0..1
 * per side. computeCropRect converts it to pixels, forces the effective aspect ratio and shrinks
 * the rect so that, rotated by totalRotation, it still fits inside the image. cropRectCached keeps
 * the last result in cachedCropRect, guarded by cropLock and the cacheInvalid flag, which the
 * crop, aspect and rotation setters reset to false to force a recompute. Three read-write locks
 * separate the image rect, the rotation pair and the crop cache, and setters announce changes
 * through dispatchEvent with TransformSettings.* event names.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlin.jvm.internal.MutablePropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.reflect.KProperty
import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.TransformUILayer
import ly.img.android.pesdk.backend.layer.base.LayerContract
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RelativeRect
import ly.img.android.pesdk.backend.model.chunk.Transformation2
import ly.img.android.pesdk.backend.model.config.CropAspectConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The SettingsProperty fields below are read and written with a KProperty key from
 * propertyDelegates, and the index passed by each accessor decides which key belongs to which
 * field.
 */
open class TransformSettings : AbsLayerSettings {

    /**
     * Quarter-turn part of the rotation in degrees. rotation() stores multiples of 90 here and
     * puts the remainder in orientationOffset, and totalRotation adds the two.
     */
    @JvmField
    val orientationRotation: ImglySettings.SettingsProperty<Int> = ImglySettings.SettingsProperty(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * Explicitly chosen crop aspect. While it is null, effectiveAspect derives one from the crop
     * and the asset config.
     */
    @JvmField
    val aspect: ImglySettings.SettingsProperty<CropAspectConfig?> = ImglySettings.SettingsProperty(null, CropAspectConfig::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * Width/height ratio of the chosen aspect. It defaults to -1.0 and is also set to -1.0 when a
     * non-free aspect has no ratio. setOrientationRotation inverts it when the orientation swaps
     * between portrait and landscape.
     */
    @JvmField
    val aspectRatio: ImglySettings.SettingsProperty<Double> = ImglySettings.SettingsProperty(-1.0, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf(), null, null, null, null, null)
    @JvmField
    val horizontalFlipped: ImglySettings.SettingsProperty<Boolean> = ImglySettings.SettingsProperty(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * Set by aspect(): true for any non-free aspect, false for a free one.
     */
    @JvmField
    val hasFixedAspect: ImglySettings.SettingsProperty<Boolean> = ImglySettings.SettingsProperty(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * Fine rotation in degrees added on top of orientationRotation; it may hold any remainder,
     * including values beyond ±90.
     */
    @JvmField
    val orientationOffset: ImglySettings.SettingsProperty<Float> = ImglySettings.SettingsProperty(0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * Crop relative to the image rect; the default spans the whole image from (0,0) to (1,1).
     */
    @JvmField
    val currentRelativeCropRect: ImglySettings.SettingsProperty<RelativeRect> = ImglySettings.SettingsProperty(RelativeRect(0.0, 0.0, 1.0, 1.0, 1.0), RelativeRect::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf(), null, null, null, null, null)
    /**
     * Last pixel crop computed by cropRectCached. An empty rect means nothing is cached yet.
     */
    @JvmField
    val cachedCropRect: MultiRect = MultiRect.obtainPermanentSize(0.0f, 0.0f)
    /**
     * When true and cachedCropRect is non-empty, cropRectCached reuses the cache. cropRectCached
     * sets the flag to true when it recomputes, and the crop, aspect, rotation, reset and revert
     * paths set it to false so the next read recomputes.
     */
    @JvmField
    val cacheInvalid = AtomicBoolean(false)
    /**
     * Pixel bounds of the loaded image, origin at (0,0). It stays empty until imageRect or
     * resetToImage fills it from LoadState.
     */
    @JvmField
    val imageRectCache = Rect()
    @JvmField
    val scratchRect = RectF()
    /**
     * When non-null, effectiveAspect skips the asset search and uses this for crops that are not
     * wider than tall.
     */
    @JvmField
    val forcePortraitCrop: ImglySettings.SettingsProperty<CropAspectConfig?> = ImglySettings.SettingsProperty(null, CropAspectConfig::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * Used by effectiveAspect for crops wider than tall, but only while forcePortraitCrop is
     * non-null.
     */
    @JvmField
    val forceLandscapeCrop: ImglySettings.SettingsProperty<CropAspectConfig?> = ImglySettings.SettingsProperty(null, CropAspectConfig::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * Shared rotation helper. computeCropRect reuses its polyMatrix and point buffer, so it is
     * only used inside synchronized blocks on itself.
     */
    @JvmField
    val transformMatrix: Transformation2 = Transformation2.obtainPermanent()
    /**
     * Fair lock around imageRectCache. Crop computations hold it for reading, and filling or
     * resetting the rect holds it for writing.
     */
    @JvmField
    val imageRectLock = ReentrantReadWriteLock(true)
    /**
     * Keeps orientationRotation and orientationOffset consistent as a pair while totalRotation
     * reads them.
     */
    @JvmField
    val rotationLock = ReentrantReadWriteLock(true)
    /**
     * Guards cachedCropRect in cropRectCached: many readers may copy it at once, but only one
     * thread recomputes it.
     */
    @JvmField
    val cropLock = ReentrantReadWriteLock(true)
    /**
     * aspect() copies this and the three mask fields below from the chosen CropAspectConfig.
     */
    @JvmField
    val cropMaskEnabled: ImglySettings.SettingsProperty<Boolean> = ImglySettings.SettingsProperty(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    @JvmField
    val shouldExportWithCropMask: ImglySettings.SettingsProperty<Boolean> = ImglySettings.SettingsProperty(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    @JvmField
    val cropMaskColor: ImglySettings.SettingsProperty<Int> = ImglySettings.SettingsProperty(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    @JvmField
    val cropMaskCornerRadius: ImglySettings.SettingsProperty<Float> = ImglySettings.SettingsProperty(0.5F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * Smallest crop side as a fraction of the image, enforced by setCropRectClamped. It stays 0.0,
     * which clamps nothing, until resetToImage sets it; for a 4000x3000 image it becomes 8/3000 ≈
     * 0.00267.
     */
    @JvmField
    var minCropRatio: Double = 0.0

    init {
        // Announces the crop rect once, when the object is constructed.
        dispatchEvent("TransformSettings.CROP_RECT", false)
    }

    constructor() : super()

    /**
     * Restores the settings from a Parcel through the superclass; CREATOR uses this constructor.
     */
    constructor(parcel: Parcel) : super(parcel)

    override fun createLayer(): LayerContract = TransformUILayer(getStateHandler())

    override val defaultScale: Float
        get() = DEFAULT_SCALE

    override val settingsVisible: Boolean
        get() = true

    override val toolId: String
        get() = "imgly_tool_transform"

    override val labelResId: Int?
        get() = 48

    /**
     * Returns the explicit aspect if one is set. Otherwise it measures the current crop in pixels,
     * using the full image size for any side of 1 px or less. Without forced crops, it picks the
     * asset whose ratio is closest to w/h, but stops at the first free asset in the list. Example:
     * a 1600x900 crop gives 1.78, so a 16:9 asset beats a 4:3 one (1.33). It throws when nothing
     * is selected.
     */
    open val effectiveAspect: CropAspectConfig
        get() {
            val currentAspect = aspect.getValue(this, propertyDelegates[1])
            if (currentAspect != null) {
                return currentAspect
            }

            val ctxAssetCfg = getState(AssetConfig::class.java) as AssetConfig
            val loadState = getState(LoadState::class.java) as LoadState
            val currentCropRect = currentRelativeCropRect2
            val pixelRect = MultiRect.obtain()
            // Reading imageRect may fill the image rect cache from LoadState on first use.
            currentCropRect.setReferenceRect(imageRect)
            pixelRect.set(
                currentCropRect.toPixelX(currentCropRect.left), currentCropRect.toPixelY(currentCropRect.top),
                currentCropRect.toPixelX(currentCropRect.right), currentCropRect.toPixelY(currentCropRect.bottom)
            )
            val w = if (pixelRect.width() > 1.0) {
                pixelRect.width()
            } else {
                loadState.getImageSize().width.toFloat()
            }
            val h = if (pixelRect.height() > 1.0) {
                pixelRect.height()
            } else {
                loadState.getImageSize().height.toFloat()
            }

            // pixelRect goes back to the pool once w and h are read and is not touched afterwards.
            pixelRect.recycle()
            // A zero side means no image size is known yet, so no ratio can be formed and free
            // cropping is returned.
            if (h == 0F || w == 0F) {
                return CropAspectConfig.FREE_CROP
            }

            var bestAspect: CropAspectConfig? = null
            // Only forcePortraitCrop switches forcing on. In that mode a landscape crop takes
            // forceLandscapeCrop even if it is null, which then leads to the exception below.
            if (forcePortraitCrop.getValue(this, propertyDelegates[7]) == null) {
                val currentRatio = w / h
                var bestAspectDiff = Float.MAX_VALUE
                for (it in ctxAssetCfg.getAssetsOfType(CropAspectConfig::class.java)) {
                    if (it.isFree) {
                        bestAspect = it
                        break
                    }
                    // Non-free assets are expected to carry a ratio; a null one throws here.
                    val diff = abs(it.aspectRatio!!.toFloat() - currentRatio)
                    if (bestAspectDiff > diff) {
                        bestAspect = it
                        bestAspectDiff = diff
                    }
                }
            } else if (w / h > 1F) {
                bestAspect = forceLandscapeCrop.getValue(this, propertyDelegates[8])
            } else {
                bestAspect = forcePortraitCrop.getValue(this, propertyDelegates[7])
            }

            return bestAspect ?: throw IllegalArgumentException("No CropAspectAsset found, please define one.")
        }

    open val aspectRatioValue: Double
        get() {
            // Raw stored ratio, which is -1.0 when no aspect ratio has been recorded.
            return aspectRatio.getValue(this, propertyDelegates[2])
        }

    /**
     * Writes the current crop rect into [multiRect], reusing the cached rect while it is still valid.
     */
    open fun cropRectCached(multiRect: MultiRect): MultiRect {
        // Fast path: while the flag is true and the cache is filled, the cache is copied under the
        // shared read lock without recomputing.
        cropLock.read {
            if (cacheInvalid.get() && !cachedCropRect.isEmpty) {
                multiRect.copyFrom(cachedCropRect)
                return multiRect
            }
        }
        cropLock.write {
            // Re-checked under the write lock because another thread may have refilled the cache
            // between releasing the read lock and taking this one. compareAndSet(false, true)
            // claims the recompute before it starts, so a mutator that clears the flag meanwhile
            // forces another recompute.
            if (!cacheInvalid.compareAndSet(false, true) && !cachedCropRect.isEmpty) {
                multiRect.copyFrom(cachedCropRect)
            } else {
                // imageRect is read under imageRectLock so that resetToImage cannot resize it
                // mid-computation.
                imageRectLock.read {
                    computeCropRect(multiRect, imageRect, true)
                    cachedCropRect.copyFrom(multiRect)
                }
            }
        }
        return multiRect
    }

    /**
     * Writes the current crop, in pixels of the reference rect, into the res parameter.
     * If applyAspect is set, the aspect ratio is corrected and the rect is fitted into the rotated image.
     *
     * @param res the resulting rectangle, mutable and not null
     * @param referenceRect the image rect the relative crop rect refers to
     * @param applyAspect whether the aspect ratio and the rotation are applied
     */
    open fun computeCropRect(res: MultiRect, referenceRect: Rect, applyAspect: Boolean) {
        // Converts the relative edges to pixels of referenceRect. With applyAspect false, res
        // stays this raw conversion.
        val currentCropRect = currentRelativeCropRect2
            .also { it.setReferenceRect(referenceRect) }
        res.set(
            currentCropRect.toPixelX(currentCropRect.left), currentCropRect.toPixelY(currentCropRect.top),
            currentCropRect.toPixelX(currentCropRect.right), currentCropRect.toPixelY(currentCropRect.bottom)
        )
        if (applyAspect) {
            var w = res.width().toDouble()
            var h = res.height().toDouble()
            var aspectR = w / h
            var hasToApplyAspectRation = false
            // This may search the asset config when no aspect is set, and it can throw if none is
            // found.
            val targetAspect = effectiveAspect

            // Apply the aspect ratio locally.
            if (!targetAspect.isFree) {
                val targetRatio = targetAspect.aspectRatio!!.toDouble()
                // Only w and h change here. Example: a 1000x500 crop (2.0) with target 1.0 becomes
                // w = 500; with target 4.0 it becomes h = 250. res is rewritten later only if a
                // size changed.
                if (targetRatio != aspectR) {
                    if (targetRatio >= aspectR) {
                        h = w / targetRatio
                        hasToApplyAspectRation = true
                    } else if (targetRatio < aspectR) {
                        w = h * targetRatio
                        hasToApplyAspectRation = true
                    }
                    aspectR = targetRatio
                }
            }

            // Starts as the unadjusted crop. After mapping, it holds the space in which the
            // rotated crop can sit inside referenceRect.
            val rotatedBorder = MultiRect.obtainCopy(res)

            val rotationMatrix = transformMatrix
            // transformMatrix is a shared field whose polyMatrix and point are reused, so
            // concurrent callers must not interleave here.
            synchronized(rotationMatrix) {
                rotationMatrix.setRotate(totalRotation, res.centerX(), res.centerY())
                // sub is the radius scale of the rotation matrix, which multiplies the fit scale
                // below.
                val sub = rotationMatrix.mapRadius(1.0F)
                val theta = rotationMatrix.rotation
                val w2 = rotatedBorder.width() / 2.0F
                val h2 = rotatedBorder.height() / 2.0F
                var resultMatrix = rotationMatrix.polyMatrix
                if (resultMatrix == null) {
                    resultMatrix = Matrix()
                    rotationMatrix.polyMatrix = resultMatrix
                } else {
                    resultMatrix.reset()
                }
                // This rotates about the origin only, because only the size of the mapped bounding
                // box matters, not its position.
                resultMatrix.setRotate(theta)
                resultMatrix.mapRect(rotatedBorder)
                // Largest scale at which the rotated border still fits into the reference rect.
                val scale = sub * min(
                    referenceRect.width() / rotatedBorder.width(),
                    referenceRect.height() / rotatedBorder.height()
                )
                // Half extents of the unrotated crop, scaled so that its rotated box fits.
                val deltaX = w2 * scale
                val deltaY = h2 * scale
                // Map the center of the reference rect with the rotation matrix.
                rotationMatrix.point[0] = referenceRect.exactCenterX()
                rotationMatrix.point[1] = referenceRect.exactCenterY()
                // The image centre is mapped by the rotation about the crop centre, so the border
                // is centred where the rotated image centre lies.
                rotationMatrix.mapPoints(rotationMatrix.point)
                val centerX = rotationMatrix.point[0]
                val centerY = rotationMatrix.point[1]
                // Apply the delta on each border to get the image borders.
                rotatedBorder.left = centerX - deltaX
                rotatedBorder.top = centerY - deltaY
                rotatedBorder.right = centerX + deltaX
                rotatedBorder.bottom = centerY + deltaY
            }

            var applyRect = hasToApplyAspectRation
            val borderWidth = rotatedBorder.width().toDouble()
            val borderHeight = rotatedBorder.height().toDouble()
            val newAspect: Double = borderWidth / borderHeight
            // The aspect-corrected size is capped by whichever border side binds. Example: border
            // 70.7x70.7, aspectR 2, w 100 gives w = 70.7 and h = 35.4.
            if (aspectR >= newAspect && w > borderWidth) {
                h = borderWidth / aspectR
                w = borderWidth
                applyRect = true
            } else if (aspectR <= newAspect && h > borderHeight) {
                w = borderHeight * aspectR
                h = borderHeight
                applyRect = true
            }

            // res is rebuilt around its own centre, keeping its position and changing only its
            // size.
            if (applyRect) {
                res.set(
                    (res.centerX() - w / 2.0).toFloat(), (res.centerY() - h / 2.0).toFloat(),
                    (res.centerX() + w / 2.0).toFloat(), (res.centerY() + h / 2.0).toFloat()
                )
            }
            // Rotating the final crop about its centre gives its axis-aligned footprint in image
            // space, which is then constrained.
            rotatedBorder.copyFrom(res)
            synchronized(transformMatrix) {
                transformMatrix.setRotate(totalRotation, rotatedBorder.centerX(), rotatedBorder.centerY())
                transformMatrix.mapRect(rotatedBorder)
            }

            // MultiRect's constraints keep the footprint within referenceRect. res then adopts
            // only the footprint's centre, so this step moves the crop but does not resize it.
            rotatedBorder.clampToBounds = true
            rotatedBorder.bounds.set(referenceRect)
            rotatedBorder.applyConstraints(null)

            res.centerAt(rotatedBorder.centerX(), rotatedBorder.centerY())
            rotatedBorder.recycle()
        }
    }


    open val currentRelativeCropRect2: RelativeRect
        get() = currentRelativeCropRect.getValue(this, propertyDelegates[6])

    /**
     * Computes the aspect-fitted crop into the caller's rect and maps it through transformation.
     * It bypasses cachedCropRect.
     */
    open fun fillCropRect(cropRect: MultiRect, transformation: Transformation2) {
        imageRectLock.read {
            computeCropRect(cropRect, imageRect, true)
            transformation.mapRectInPlace(cropRect)
        }
    }

    /**
     * Each read obtains a new pooled MultiRect that the caller must recycle, as transformation and
     * setOrientationRotation do.
     */
    open val cropRect: MultiRect
        get() = cropRectCached(MultiRect.obtain())

    /**
     * Like fillCropRect, but returns a newly obtained rect that the caller owns.
     */
    open fun computeCropRectWith(linearPart: Transformation2): MultiRect {
        return imageRectLock.read {
            MultiRect.obtain().also {
                computeCropRect(it, imageRect, true)
                linearPart.mapRectInPlace(it)
            }
        }
    }

    open val isFixedAspect: Boolean
        get() = hasFixedAspect.getValue(this, propertyDelegates[4])

    open val isHorizontalFlipped: Boolean
        get() = horizontalFlipped.getValue(this, propertyDelegates[3])

    /**
     * Fills the shared Rect from LoadState on first read while it is empty. It returns that same
     * instance, so a caller that writes to it, as resetToImage does, changes the cache.
     */
    open val imageRect: Rect
        get() {
            val r = imageRectCache
            if (r.isEmpty) {
                imageRectLock.write {
                    val boundings = (getState(LoadState::class.java) as LoadState).getImageSize()
                    r.set(0, 0, boundings.width, boundings.height)
                }
            }
            return r
        }

    open val orientationOffset2: Float
        get() = orientationOffset.getValue(this, propertyDelegates[5])

    open val orientationRotationValue: Int
        get() = orientationRotation.getValue(this, propertyDelegates[0])

    /**
     * Both parts are read under rotationLock so that a concurrent rotation() cannot tear the pair.
     * Adding 360 before % keeps sums down to -360 positive: 270 + 100 gives 10, and 0 + (-30)
     * gives 330.
     */
    open val totalRotation: Float
        get() {
            val rotation = rotationLock.read {
                orientationRotationValue + orientationOffset2
            }
            return (rotation + 360F) % 360
        }


    /**
     * Returns a new pooled matrix that rotates about the crop centre and, if flipped, mirrors
     * horizontally about it. Reading cropRect may recompute the crop cache.
     */
    open val transformation: Transformation2
        get() {
            val cropRect = cropRect
            val centerX = cropRect.centerX()
            val centerY = cropRect.centerY()
            cropRect.recycle()
            val matrix = Transformation2.obtain()

            matrix.setRotate(totalRotation, centerX, centerY)
            if (isHorizontalFlipped) {
                matrix.postScale(-1F, 1F, centerX, centerY)
            }
            return matrix
        }

    /**
     * The order matters. The image rect is set first so effectiveAspect measures the new image.
     * aspect() then keeps an explicit aspect or picks the best match. Finally the minimum crop
     * ratio is derived: 4000x3000 gives 8/3000, and a 4x4 image gives 2.0, which is capped to 1.0.
     */
    fun resetToImage(loadState: LoadState) {

        val boundings = loadState.getImageSize()

        imageRectLock.write {
            imageRect.set(0, 0, boundings.width, boundings.height)
            cacheInvalid.set(false)
        }

        aspect(effectiveAspect)

        minCropRatio = min(
                minCropPixels.toDouble() / min(boundings.width, boundings.height),
                1.0
        )
        dispatchEvent("TransformSettings.CROP_RECT", false)
    }

    /**
     * Synchronized on this object. For a free aspect only hasFixedAspect changes, and aspectRatio
     * keeps its previous value. Mask colour, corner radius, export flag and overlay flag are
     * copied from the config.
     */
    @Synchronized
    fun aspect(aspect: CropAspectConfig) {
        this.aspect.setValue(this, propertyDelegates[1], aspect)
        if (aspect.isFree) {
            hasFixedAspect.setValue(this, propertyDelegates[4], false)
        } else {
            hasFixedAspect.setValue(this, propertyDelegates[4], true)
            val ratio: BigDecimal? = aspect.aspectRatio
            if (ratio != null) {
                aspectRatio(ratio.toDouble())
            } else {
                aspectRatio(-1.0)
            }
        }
        cacheInvalid.set(false)
        cropMaskColor.setValue(this, propertyDelegates[11], aspect.maskColor)
        cropMaskCornerRadius.setValue(this, propertyDelegates[12], aspect.initialFocus)
        shouldExportWithCropMask.setValue(this, propertyDelegates[10], aspect.cropEnabled)
        cropMaskEnabled.setValue(this, propertyDelegates[9], aspect.showOverlay)
        dispatchEvent("TransformSettings.ASPECT", false)
    }

    fun aspectRatio(d: Double) {
        aspectRatio.setValue(this, propertyDelegates[2], d)
    }

    /**
     * Converts a pixel rect to relative form against imageRect and then stores it through
     * setCropRectClamped, which applies the minimum size, clears the cache and fires the event.
     */
    open fun setCurrentCropRect(cropRect: MultiRect) {
        val currentCropRect = currentRelativeCropRect2

        imageRectLock.read {
            currentCropRect.setFromPixelRect(imageRect, cropRect)
        }
        setCropRectClamped(currentCropRect)
    }

    /**
     * Sets the fine rotation alone and fires ROTATION and then ORIENTATION_OFFSET.
     */
    fun orientationOffset(f: Float) {
        rotationLock.write {
            orientationOffset.setValue(this, propertyDelegates[5], f)
            cacheInvalid.set(false)
        }
        dispatchEvent("TransformSettings.ROTATION", false)
        dispatchEvent("TransformSettings.ORIENTATION_OFFSET", false)
    }

    override fun onAttach(stateHandler: StateHandler) {
        super.onAttach(stateHandler)
    }

    /**
     * When the quarter-turn parity changes (0→90 or 90→180), the pixel crop swaps its width and
     * height about its centre. A 600x300 crop centred at (500,400) becomes 300x600 with left = 350
     * and top = 100. isInvalid is the same AtomicBoolean as cacheInvalid.
     */
    fun setOrientationRotation(i1: Int) {
        val currentOR = orientationRotationValue % 180
        val newOR = i1 % 180
        val isInvalid = cacheInvalid
        if (currentOR != newOR) {
            val cropRect = cropRect
            val xx = cropRect.centerX() - cropRect.height() / 2
            val yy = cropRect.centerY() - cropRect.width() / 2
            cropRect.set(
                xx, yy,
                cropRect.centerX() + cropRect.height() / 2,
                cropRect.centerY() + cropRect.width() / 2
            )

            // Free aspect: the swapped crop is stored, and the ratio is inverted (2.0 becomes 0.5)
            // before the new rotation is saved.
            if (!isFixedAspect) {
                setCurrentCropRect(cropRect)
                aspectRatio(1 / aspectRatioValue)
                orientationRotation(i1)
                isInvalid.set(false)
                dispatchEvent("TransformSettings.ROTATION", false)
                dispatchEvent("TransformSettings.ORIENTATION", false)
                dispatchEvent("TransformSettings.CROP_RECT_TRANSLATE", false)
            } else {
                // Fixed aspect: the code looks for an asset within 0.01 of the inverted ratio, so
                // 4:3 (1.333) finds 3:4 (0.75). If several match, the last one wins. With no
                // match, the aspect and crop stay unchanged and only the rotation updates.
                val targetAspect = 1 / aspectRatioValue
                var foundMatch = false

                val ctxAssetCfg = getState(AssetConfig::class.java) as AssetConfig
                for (tmp in ctxAssetCfg.getAssetsOfType(CropAspectConfig::class.java)) {
                    if (abs(tmp.getAspectRatio().toDouble() - targetAspect) < 0.01) {
                        aspect.setValue(this, propertyDelegates[1], tmp)
                        aspectRatio(tmp.aspectRatio!!.toDouble())
                        foundMatch = true
                    }
                }
                orientationRotation(i1)
                isInvalid.set(false)
                dispatchEvent("TransformSettings.ROTATION", false)
                dispatchEvent("TransformSettings.ORIENTATION", false)
                if (foundMatch) {
                    setCurrentCropRect(cropRect)
                    isInvalid.set(false)
                    dispatchEvent("TransformSettings.CROP_RECT_TRANSLATE", false)
                    dispatchEvent("TransformSettings.ASPECT", false)
                }
            }
            cropRect.recycle()
        } else {
            // Same parity, such as 0→180: the crop shape is unaffected, so only the rotation is
            // stored.
            orientationRotation(i1)
            isInvalid.set(false)
            dispatchEvent("TransformSettings.ROTATION", false)
            dispatchEvent("TransformSettings.ORIENTATION", false)
        }
    }


    fun orientationRotation(i: Int) {
        orientationRotation.setValue(this, propertyDelegates[0], i)
    }

    /**
     * The flip is not used by computeCropRect, so the cached crop is left as it is.
     */
    fun setHorizontalFlipped(flipped: Boolean) {
        horizontalFlipped.setValue(this, propertyDelegates[3], flipped)
        dispatchEvent("TransformSettings.HORIZONTAL_FLIP", false)
    }

    /**
     * Mutates and stores the given rect. If either side is below minCropRatio, the rect is grown
     * about its centre at the same aspect until its shorter side equals the minimum. Example:
     * minimum 0.01 and a 0.004x0.002 rect (aspect 2) give hw = 0.01 and hh = 0.005, so the rect
     * becomes 0.02x0.01.
     */
    fun setCropRectClamped(cropRect: RelativeRect) {
        val l = cropRect.left
        val r = cropRect.right
        val minSize = minCropRatio
        if (r - l < minSize || cropRect.bottom - cropRect.top < minSize) {
            val t = cropRect.top
            val b = cropRect.bottom
            val aspect = (r - l) / (b - t)
            val hw: Double
            val hh: Double
            if (aspect > 1) {
                hw = aspect * minSize / 2
                hh = minSize / 2
            } else {
                hh = minSize / aspect / 2
                hw = minSize / 2
            }

            cropRect.left = (l + r) / 2 - hw
            cropRect.top = (t + b) / 2 - hh
            cropRect.right = (l + r) / 2 + hw
            cropRect.bottom = (t + b) / 2 + hh
        }

        currentRelativeCropRect.setValue(this, propertyDelegates[6], cropRect)
        cacheInvalid.set(false)
        dispatchEvent("TransformSettings.CROP_RECT_TRANSLATE", false)
    }

    override val hasChanges: Boolean
        get() = hasModifications()

    /**
     * Returns false only for an unmodified state: crop within 0.001 of the full image, offset at
     * most 0.001, aspect null or free, rotation 0 and no flip.
     */
    fun hasModifications(): Boolean {
        val currentCropRect = currentRelativeCropRect2
        val tolerance = 0.001F.toDouble()
        if (abs(0.0 - currentCropRect.left) <= tolerance
                && abs(0.0 - currentCropRect.top) <= tolerance
                && abs(1.0 - currentCropRect.right) <= tolerance
                && abs(1.0 - currentCropRect.bottom) <= tolerance
                && !(abs(orientationOffset2) > 0.001F)) {
            val currentAspect = aspect.getValue(this, propertyDelegates[1])
            if ((currentAspect == null || currentAspect.isFree) && orientationRotationValue == 0 && !isHorizontalFlipped) {
                return false
            }
        }
        return true
    }

    /**
     * Splits an angle into its nearest quarter turn and a remainder. 100 gives 90 + 10, and -50
     * gives -90 + 40 (total 310). 400 gives 0 + 400, because only the quarter turn uses % 360, and
     * totalRotation later reduces it to 40. Both values are written under rotationLock, and the
     * crop is not swapped.
     */
    fun rotation(f1: Float) {
        rotationLock.write {
            orientationRotation(
                    (f1 % 360 / 90.0)
                            .roundToInt() * 90
            )

            orientationOffset.setValue(this, propertyDelegates[5], f1 - orientationRotationValue)
            cacheInvalid.set(false)
        }
        dispatchEvent("TransformSettings.ROTATION", false)
    }

    /**
     * Restored values may differ from what produced cachedCropRect, so the cache is marked for
     * recompute.
     */
    override fun revertState(saveState: Settings.SaveState) {
        super.revertState(saveState)
        cacheInvalid.set(false)
    }

    override val isFeatureEnabled: Boolean
        get() = hasFeature(Feature.TRANSFORM)

    companion object {
        // Keys used positionally by the accessors: 0 orientation rotation, 1 aspect, 2 ratio, 3
        // flip, 4 fixed aspect, 5 offset, 6 relative crop, 7 portrait, 8 landscape, 9 mask
        // enabled, 10 export with mask, 11 mask colour, 12 corner radius.
        @JvmField
        val propertyDelegates = arrayOf<KProperty<*>>(
            Reflection.mutableProperty1(MutablePropertyReference1Impl(TransformSettings::class.java, "orientationRotationValue", "getOrientationRotationValue()I", 0)),
            Reflection.mutableProperty1(MutablePropertyReference1Impl(TransformSettings::class.java, "aspect", "getAspect()Lly/img/android/pesdk/backend/model/config/CropAspectAsset;", 0)),
            Reflection.mutableProperty1(MutablePropertyReference1Impl(TransformSettings::class.java, "aspectRationValue", "getAspectRationValue()D", 0)),
            Reflection.mutableProperty1(MutablePropertyReference1Impl(TransformSettings::class.java, "horizontalFlippedValue", "getHorizontalFlippedValue()Z", 0)),
            Reflection.mutableProperty1(MutablePropertyReference1Impl(TransformSettings::class.java, "hasFixedAspect", "getHasFixedAspect()Z", 0)),
            Reflection.mutableProperty1(MutablePropertyReference1Impl(TransformSettings::class.java, "orientationOffset", "getOrientationOffset()F", 0)),
            Reflection.mutableProperty1(MutablePropertyReference1Impl(TransformSettings::class.java, "currentRelativeCropRect", "getCurrentRelativeCropRect()Lly/img/android/pesdk/backend/model/chunk/RelativeRectFast;", 0)),
            Reflection.mutableProperty1(MutablePropertyReference1Impl(TransformSettings::class.java, "forcePortraitCrop", "getForcePortraitCrop()Lly/img/android/pesdk/backend/model/config/CropAspectAsset;", 0)),
            Reflection.mutableProperty1(MutablePropertyReference1Impl(TransformSettings::class.java, "forceLandscapeCrop", "getForceLandscapeCrop()Lly/img/android/pesdk/backend/model/config/CropAspectAsset;", 0)),
            Reflection.mutableProperty1(MutablePropertyReference1Impl(TransformSettings::class.java, "isCropMaskEnabled", "isCropMaskEnabled()Z", 0)),
            Reflection.mutableProperty1(MutablePropertyReference1Impl(TransformSettings::class.java, "shouldExportWithCropMask", "getShouldExportWithCropMask()Z", 0)),
            Reflection.mutableProperty1(MutablePropertyReference1Impl(TransformSettings::class.java, "cropMaskColor", "getCropMaskColor()I", 0)),
            Reflection.mutableProperty1(MutablePropertyReference1Impl(TransformSettings::class.java, "cropMaskCornerRadius", "getCropMaskCornerRadius()F", 0))
        )

        @JvmField
        val CREATOR: Parcelable.Creator<TransformSettings> = object : Parcelable.Creator<TransformSettings> {
            override fun newArray(size: Int): Array<TransformSettings?> = arrayOfNulls(size)
            override fun createFromParcel(parcel: Parcel): TransformSettings = TransformSettings(parcel)
        }

        @JvmField
        val DEFAULT_SCALE = 1.25f
        @JvmField
        val minCropPixels = 8
    }
}
