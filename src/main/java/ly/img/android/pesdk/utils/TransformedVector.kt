/*
 * Keeps a box-like object (position, width, height and rotation) in two coordinate spaces at once:
 * a source space and a destination space linked by a Transformation2 and its inverse. Each
 * quantity lives in a pair of caches, one per side. A setter writes one side, clears that side's
 * stale flag and, through onSet, marks the partner stale. Getters on a stale side recompute lazily
 * from the partner's raw value, using transformation from source to destination or
 * inverseTransformation back. setTransformation re-aims the stale flags after the transform
 * changes, and instances come from the companion pool and are cleared with reset.
 */
package ly.img.android.pesdk.utils

import java.util.concurrent.locks.ReentrantLock
import kotlin.math.max
import kotlin.math.min
import ly.img.android.pesdk.backend.model.chunk.RecyclableNode
import ly.img.android.pesdk.backend.model.chunk.RecyclerPool
import ly.img.android.pesdk.backend.model.chunk.Resettable
import ly.img.android.pesdk.backend.model.chunk.Transformation2

/**
 * Every cache starts stale with a value of zero, so reads before any setter compute from the other
 * side's zeros.
 */
class TransformedVector : RecyclableNode, Resettable {

    private val lock = ReentrantLock()
    /**
     * Size of the source space. The scaled setters multiply normalized inputs by it, and the
     * normalized getters divide by it. Both default to 1, so normalized and raw values match until
     * they are set.
     */
    var sourceContextWidth = 1.0
    var sourceContextHeight = 1.0
    /**
     * transformation maps source to destination; inverseTransformation is refilled from it in
     * setTransformation and maps back.
     */
    val transformation = Transformation2.obtainPermanent()
    val inverseTransformation = Transformation2.obtainPermanent()

    /**
     * Cached raw values of the source and the destination side.
     * Setting a value on one side marks the other side for recalculation.
     */
    private val sourceRotationCache: FloatProperty = object : FloatProperty({
        destinationRotationCache.needsUpdate = true
    }) {}
    private val destinationRotationCache: FloatProperty = object : FloatProperty({
        sourceRotationCache.needsUpdate = true
    }) {}
    private val sourceWidthCache: FloatProperty = object : FloatProperty({
        destinationWidthCache.needsUpdate = true
    }) {}
    private val destinationWidthCache: FloatProperty = object : FloatProperty({
        sourceWidthCache.needsUpdate = true
    }) {}
    private val sourceHeightCache: FloatProperty = object : FloatProperty({
        destinationHeightCache.needsUpdate = true
    }) {}
    private val destinationHeightCache: FloatProperty = object : FloatProperty({
        sourceHeightCache.needsUpdate = true
    }) {}
    /**
     * The position caches are changed in place by the setters. updateFromRaw ignores its argument
     * and maps a copy of the partner's array, so the partner's own array is never handed to
     * mapPoint.
     */
    private val sourcePositionCache: ArrayProperty<TransformedVector, FloatArray> = ArrayProperty(floatArrayOf(0f, 0f),
            updateFromRaw = { _ ->
                inverseTransformation.mapPoint(destinationPositionCache.value.copyOf())
            }, onSet = {
                destinationPositionCache.needsUpdate = true
            })
    private val destinationPositionCache: ArrayProperty<TransformedVector, FloatArray> = ArrayProperty(floatArrayOf(0f, 0f),
            updateFromRaw = { _ ->
                transformation.mapPoint(sourcePositionCache.value.copyOf())
            }, onSet = {
                sourcePositionCache.needsUpdate = true
            })

    /**
     * These are aliases of the same cache objects, not separate state.
     */
    private val sourcePosition = sourcePositionCache
    private val destinationPosition = destinationPositionCache
    val sourceRotationRaw = sourceRotationCache
    val destinationRotationRaw = destinationRotationCache
    val sourceWidthRaw = sourceWidthCache
    val destinationWidthRaw = destinationWidthCache
    val sourceHeightRaw = sourceHeightCache
    val destinationHeightRaw = destinationHeightCache

    private var recyclerParent: RecyclableNode? = null
    /**
     * The RecyclableNode link is kept in recyclerParent; getNext and setNext only read and write
     * it.
     */
    override fun getNext(): RecyclableNode? = recyclerParent

    override fun setNext(next: RecyclableNode?) {
        recyclerParent = next
    }

    /**
     * Marks this side fresh and, through onSet, the destination rotation stale, so the next
     * destinationRotation read recomputes from this value.
     */
    fun setSourceRotation(radians: Float) {
        sourceRotationRaw.value = radians
        sourceRotationRaw.needsUpdate = false
        sourceRotationRaw.onSet()
    }

    val sourceRotation: Float
        get() {
            val vector = sourceRotationRaw
            // Recomputes from the destination's raw value rather than through destinationRotation,
            // so a destination that is itself stale is not refreshed first.
            if (vector.needsUpdate) {
                vector.needsUpdate = false
                vector.value = inverseTransformation.calculateRotation(destinationRotationCache.value)
            }
            return sourceRotationRaw.value
        }

    fun setDestinationRotation(radians: Float) {
        destinationRotationRaw.value = radians
        destinationRotationRaw.needsUpdate = false
        destinationRotationRaw.onSet()
    }

    val destinationRotation: Float
        get() {
            val vector = destinationRotationRaw
            if (vector.needsUpdate) {
                vector.needsUpdate = false
                vector.value = transformation.calculateRotation(sourceRotationCache.value)
            }
            return destinationRotationRaw.value
        }

    /**
     * The width of the source object. This width refers to the width of the source object.
     * You can use this width to determine the width of the source object no matter of the
     * transformation.
     */
    fun setSourceWidth(width: Float) {
        sourceWidthRaw.value = width
        sourceWidthRaw.needsUpdate = false
        sourceWidthRaw.onSet()
    }

    val sourceWidth: Float
        get() {
            val vector = sourceWidthRaw
            if (vector.needsUpdate) {
                vector.needsUpdate = false
                // A width is carried across as a single length through mapRadius, independent of
                // the position.
                vector.value = inverseTransformation.mapRadius(destinationWidthCache.value)
            }
            return sourceWidthRaw.value
        }

    fun setDestinationWidth(width: Float) {
        destinationWidthRaw.value = width
        destinationWidthRaw.needsUpdate = false
        destinationWidthRaw.onSet()
    }

    val destinationWidth: Float
        get() {
            val vector = destinationWidthRaw
            if (vector.needsUpdate) {
                vector.needsUpdate = false
                vector.value = transformation.mapRadius(sourceWidthCache.value)
            }
            return destinationWidthRaw.value
        }

    fun setSourceHeight(height: Float) {
        sourceHeightRaw.value = height
        sourceHeightRaw.needsUpdate = false
        sourceHeightRaw.onSet()
    }

    val sourceHeight: Float
        get() {
            val vector = sourceHeightRaw
            if (vector.needsUpdate) {
                vector.needsUpdate = false
                vector.value = inverseTransformation.mapRadius(destinationHeightCache.value)
            }
            return sourceHeightRaw.value
        }

    fun setDestinationHeight(height: Float) {
        destinationHeightRaw.value = height
        destinationHeightRaw.needsUpdate = false
        destinationHeightRaw.onSet()
    }

    val destinationHeight: Float
        get() {
            val vector = destinationHeightRaw
            if (vector.needsUpdate) {
                vector.needsUpdate = false
                vector.value = transformation.mapRadius(sourceHeightCache.value)
            }
            return destinationHeightRaw.value
        }

    /**
     * Raw radius of the source: the height if the width is not finite,
     * the width if the height is not finite, otherwise the larger of both.
     */
    val sourceRadius: Float
        get() = when {
            // A non-finite width falls back to the height and vice versa; when both are finite the
            // larger wins, e.g. 200 by 100 gives 200.
            !sourceWidth.isFinite() -> sourceHeight
            !sourceHeight.isFinite() -> sourceWidth
            else -> max(sourceWidth, sourceHeight)
        }

    /**
     * Raw radius of the destination, chosen like [sourceRadius].
     */
    val destinationRadius: Float
        get() = when {
            !destinationWidth.isFinite() -> destinationHeight
            !destinationHeight.isFinite() -> destinationWidth
            else -> max(destinationWidth, destinationHeight)
        }

    /**
     * Sets the transformation from the source into the destination and the size of the source context.
     */
    fun setTransformation(transform: Transformation2?,
                          sourceContextWidth: Double = 1.0,
                          sourceContextHeight: Double = 1.0) {
        this.sourceContextWidth = sourceContextWidth
        this.sourceContextHeight = sourceContextHeight
        // A null transform resets transformation, so both spaces then share coordinates.
        transform?.let {
            transformation.set(it)
        } ?: transformation.reset()
        // The inverse is rebuilt on every call so both directions match the new transform.
        transformation.invert(inverseTransformation)

        // Whichever side was fresh stays authoritative. A fresh source marks the destination
        // stale, so it is remapped with the new transform. A stale source leaves the destination
        // fresh, and the source is then recomputed through the new inverse.
        destinationWidthRaw.needsUpdate = !sourceWidthRaw.needsUpdate
        destinationHeightRaw.needsUpdate = !sourceHeightRaw.needsUpdate
        destinationPositionCache.needsUpdate = !sourcePosition.needsUpdate
        destinationRotationRaw.needsUpdate = !sourceRotationRaw.needsUpdate
    }


    override fun unlink() {
    }

    override fun recycle() {
        Companion.recycle(this)
    }

    /**
     * A raw value with its stale flag; each instance's onSet marks the partner side stale.
     */
    abstract inner class FloatProperty(val onSet: () -> Unit) {
        var value: Float = 0f
        var needsUpdate: Boolean = true
    }

    inner class ArrayProperty<in R, T>(var value: T, val updateFromRaw: (T) -> T, val onSet: () -> Unit) {
        var needsUpdate: Boolean = true
    }

    fun setDestinationPosition(positionX: Float, positionY: Float) {
        // Writes into the existing array in place, then marks the source position stale.
        destinationPositionCache.value[0] = positionX
        destinationPositionCache.value[1] = positionY

        destinationPositionCache.needsUpdate = false
        destinationPositionCache.onSet()
    }

    fun translateDestinationPosition(offsetX: Float, offsetY: Float) {
        // Reading through the getters first refreshes a stale destination before the offset is
        // added, e.g. (10, 20) moved by (5, -5) becomes (15, 15).
        val positionX = destinationPositionX
        val positionY = destinationPositionY
        destinationPositionCache.value[0] = positionX + offsetX
        destinationPositionCache.value[1] = positionY + offsetY

        destinationPositionCache.needsUpdate = false
        destinationPositionCache.onSet()
    }

    fun setSourcePositionScaledWithRotation(radiusX: Double,
                                            radiusY: Double,
                                            newDiameterWidth: Double,
                                            newDiameterHeight: Double,
                                            newRotation: Float) {
        val vector = sourcePositionCache

        // A single finite diameter sets the radius with the current aspect ratio kept. Two finite
        // diameters set width and height, and none leaves the size alone. Diameters are scaled by
        // minContextSize, e.g. 0.1 in a 1920 by 1080 context gives 108.
        if (newDiameterWidth.isFinite() && !newDiameterHeight.isFinite()) {
            setSourceRadius((newDiameterWidth * minContextSize).toFloat())
        } else if (!newDiameterWidth.isFinite() && newDiameterHeight.isFinite()) {
            setSourceRadius((newDiameterHeight * minContextSize).toFloat())
        } else if (newDiameterWidth.isFinite() && newDiameterHeight.isFinite()) {
            setSourceWidth((newDiameterWidth * minContextSize).toFloat())
            setSourceHeight((newDiameterHeight * minContextSize).toFloat())
        }

        if (newRotation.isFinite()) {
            setSourceRotation(newRotation)
        }

        // Each coordinate is scaled by its own context side and written only if finite, e.g.
        // radiusX 0.5 with a width of 1920 gives 960. A NaN leaves that coordinate as it was.
        if (radiusX.isFinite()) {
            vector.value[0] = (radiusX * sourceContextWidth).toFloat()
            vector.needsUpdate = false
            vector.onSet()
        }
        if (radiusY.isFinite()) {
            vector.value[1] = (radiusY * sourceContextHeight).toFloat()
            vector.needsUpdate = false
            vector.onSet()
        }
    }

    fun setSourceRadius(radius: Float) {
        // Keeps the current width-to-height ratio, with the given radius becoming the longer side:
        // 200 by 100 with radius 50 gives 50 by 25. A zero height makes the ratio infinite, and it
        // is replaced by 1.
        val ratio = sourceWidth / sourceHeight
        val validRatio = if (ratio.isFinite()) ratio else 1f
        if (sourceWidth >= sourceHeight) {
            setSourceWidth(radius)
            setSourceHeight(radius / validRatio)
        } else {
            setSourceWidth(radius * validRatio)
            setSourceHeight(radius)
        }
    }

    fun setDestinationRadius(radius: Float) {
        // Same rule as setSourceRadius, applied to the destination sizes.
        val ratio = destinationWidth / destinationHeight
        val validRatio = if (ratio.isFinite()) ratio else 1f
        if (destinationWidth >= destinationHeight) {
            setDestinationWidth(radius)
            setDestinationHeight(radius / validRatio)
        } else {
            setDestinationWidth(radius * validRatio)
            setDestinationHeight(radius)
        }
    }

    /**
     * The rotation default is read from sourceRotation at call time, so leaving it out keeps the
     * current rotation, recomputed from the destination if stale.
     */
    fun setSourceRect(positionX: Float,
                      positionY: Float,
                      width: Float = Float.NaN,
                      height: Float = Float.NaN,
                      rotation: Float = sourceRotation) {
        val vector = sourcePositionCache
        if (width.isFinite() && !height.isFinite()) {
            setSourceRadius(width)
        } else if (!width.isFinite() && height.isFinite()) {
            setSourceRadius(height)
        } else if (width.isFinite() && height.isFinite()) {
            setSourceWidth(width)
            setSourceHeight(height)
        }

        setSourceRotation(rotation)

        vector.value[0] = positionX
        vector.value[1] = positionY

        vector.needsUpdate = false
        vector.onSet()
    }

    fun setDestination(positionX: Float, positionY: Float, width: Float = Float.NaN, height: Float = Float.NaN) {
        // The width and height are passed through, and NaN lands in the rotation slot.
        // A NaN rotation leaves rotation unchanged.
        setDestinationRadiusAndRotation(positionX, positionY, width, height, Float.NaN)
    }

    fun setDestinationRadiusAndRotation(positionX: Float,
                                        positionY: Float,
                                        width: Float,
                                        height: Float,
                                        rotation: Float) {
        val vector = destinationPositionCache
        // Size follows the same rules as setSourceRect: one finite value sets the radius with the
        // ratio kept, two set both, and none leaves the size unchanged.
        when {
            width.isFinite() && !height.isFinite() -> setDestinationRadius(width)
            !width.isFinite() && height.isFinite() -> setDestinationRadius(height)
            width.isFinite() && height.isFinite() -> {
                setDestinationWidth(width)
                setDestinationHeight(height)
            }
        }
        when {
            rotation.isFinite() -> setDestinationRotation(rotation)
        }

        // Each finite coordinate is written on its own. Only if at least one was written is the
        // position marked fresh and the source marked stale, so (NaN, NaN) changes nothing.
        var validPosition = false
        if (positionX.isFinite()) {
            vector.value[0] = positionX
            validPosition = true
        }
        if (positionY.isFinite()) {
            vector.value[1] = positionY
            validPosition = true
        }

        if (validPosition) {
            vector.needsUpdate = false
            vector.onSet()
        }
    }

    fun setSourcePositionScaled(positionX: Double,
                                positionY: Double,
                                newDiameter: Double,
                                newRotation: Float) {

        // newDiameter goes in as the width with a NaN height, so only the source radius is set and
        // the aspect ratio is kept.
        setSourcePositionScaledWithRotation(positionX, positionY, newDiameter, Double.NaN, newRotation)
    }

    fun setTransformationScaled(transform: Transformation2?,
                                sourceContextWidth: Int,
                                sourceContextHeight: Int) {
        // Integer context sizes are widened to Double before use.
        setTransformation(transform, sourceContextWidth.toDouble(), sourceContextHeight.toDouble())
    }

    fun getSourcePosition(): FloatArray {
        // On the first read after the destination changed, remaps it through
        // inverseTransformation. The returned array is the live cache, so writing into it changes
        // the stored position without marking the destination stale.
        if (sourcePosition.needsUpdate) {
            sourcePosition.needsUpdate = false
            sourcePositionCache.value = sourcePositionCache.updateFromRaw(sourcePosition.value)
        }
        return sourcePosition.value
    }

    val sourcePositionX: Float
        get() {
            return getSourcePosition()[0]
        }

    val sourcePositionY: Float
        get() {
            return getSourcePosition()[1]
        }

    fun getDestinationPosition(): FloatArray {
        if (destinationPosition.needsUpdate) {
            destinationPosition.needsUpdate = false
            // The argument is ignored by updateFromRaw, which maps a copy of the source array
            // through transformation.
            destinationPosition.value = destinationPosition.updateFromRaw(destinationPosition.value)
        }
        return destinationPosition.value
    }

    val destinationPositionX: Float
        get() {
            return getDestinationPosition()[0]
        }

    val destinationPositionY: Float
        get() {
            return getDestinationPosition()[1]
        }

    /**
     * The source radius, normalized against the minimum of the contextWidth, contextHeight.
     */
    fun getNormalizedSourceRadius(): Double = sourceRadius.toDouble() / minContextSize

    /**
     * Return the x position relative to the context,
     * i.e. a image sized 1920 x 1080, will return a x value of 0.5 on x = 960.
     */
    fun getNormalizedSourcePositionX(): Double = getSourcePosition()[0].toDouble() / sourceContextWidth

    /**
     * Return the y position relative to the context,
     * i.e. a image sized 1920 x 1080, will return a y value of 0.5 on y = 540.
     */
    fun getNormalizedSourcePositionY(): Double = getSourcePosition()[1].toDouble() / sourceContextHeight

    override fun reset() {
        // Both transformations return to identity and every cache is marked stale. Until a setter
        // runs, reads on either side are computed from the other side's leftover raw values.
        inverseTransformation.reset()
        transformation.reset()
        sourceContextWidth = 1.0
        sourceContextHeight = 1.0

        sourceWidthCache.needsUpdate = true
        sourceHeightCache.needsUpdate = true
        sourcePositionCache.needsUpdate = true
        sourceRotationCache.needsUpdate = true

        destinationWidthCache.needsUpdate = true
        destinationHeightCache.needsUpdate = true
        destinationPositionCache.needsUpdate = true
        destinationRotationCache.needsUpdate = true
    }

    protected fun finalize() {
    }

    /**
     * The smaller context side, e.g. 1080 for 1920 by 1080; a normalized source radius of 0.5 then
     * means 540.
     */
    val minContextSize: Double get() = min(sourceContextWidth, sourceContextHeight)

    override fun toString(): String {
        // Building the string goes through the getters, so it can recompute stale caches as a side
        // effect.
        return "TransformedVector(sourceContextWidth=$sourceContextWidth, sourceContextHeight=$sourceContextHeight, transformation=$transformation, sourceRotationRaw=$sourceRotation, destinationRotationRaw=$destinationRotation, sourceRadiusRaw=$sourceRadius, destinationRadiusRaw=$destinationRadius, sourcePositionRaw=${getSourcePosition()}, destinationPositionRaw=${getDestinationPosition()})"
    }

    /**
     * Companion pool built with size 1000, creating new instances with the no-argument
     * constructor; recycle hands this instance back to it.
     */
    companion object : Pool(1000, {
        TransformedVector()
    }) {
        @JvmStatic
        fun obtainVector(): TransformedVector = super.obtain()
    }

    open class Pool(size: Int, creator: () -> TransformedVector) : RecyclerPool<TransformedVector>(size, creator) {
        override fun obtain(): TransformedVector = super.obtain()
    }
}
