/*
 * Describes one pooled render request: the region to produce, its crop transformation, a preview
 * flag and two sample factors whose product is the scale. The pixel width and height are the
 * region's size divided by that scale, and inTextureRegion re-expresses the region in those pixel
 * units. setRegion and copyFrom refresh inTextureRegion, and unlink puts every field back to its
 * defaults. Instances come from the shared requestPool, are filled by obtainFrom or setRegion, and
 * go back to the pool through recycle.
 */
package ly.img.android.pesdk.backend.operator.rox.models

import kotlin.math.abs
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclableNode
import ly.img.android.pesdk.backend.model.chunk.RecyclerPool
import ly.img.android.pesdk.backend.model.chunk.Transformation2

/**
 * The source field also serves as the RecyclableNode link, so getNext and setNext read and write
 * the request's source.
 */
class Request2 : RoxLayerCombineModel, RoxLayerModel {

    var source: RecyclableNode? = null
    var preStepSourceSample = 1f
    val region = MultiRect.obtainPermanent()
    override val chunkData: MultiRect
        get() = region
    override val cropRect = Transformation2.obtainPermanent()
    override val isReady: Boolean
        get() = previewMode
    override fun toString(): String {
        return "Request(" +
                "preStepSourceSample=$preStepSourceSample, " +
                "region=$region, " +
                "isPreviewMode=$previewMode, " +
                "inTextureRegion=$inTextureRegion, " +
                "transformation=$cropRect, " +
                ")"
    }

    var previewMode = true

    var sampleScale = 1f
    /**
     * The total scale is the product of both factors, so a sampleScale of 2 with a
     * preStepSourceSample of 0.5 gives a scale of 1.
     */
    override val scale: Float
        get() = sampleScale * preStepSourceSample

    fun setRegion(rect: MultiRect): Request2 {
        region.set(rect)
        updateInTextureRegion()
        return this
    }

    val inTextureRegion = MultiRect.obtainPermanent()

    /**
     * Each edge is divided by the ratio of region size to rounded pixel size on its axis. For a
     * region 200 wide at scale 2, width is 100 and tw is 2, so left 50 becomes 25. Rounding bends
     * the ratio slightly: a width of 201 rounds to 101 pixels, so tw is about 1.99.
     */
    fun updateInTextureRegion() {
        val region = region
        val inTextureRegion = inTextureRegion

        val tw = region.width() / width
        val th = region.height() / height

        inTextureRegion.top = region.top / th
        inTextureRegion.left = region.left / tw
        inTextureRegion.right = region.right / tw
        inTextureRegion.bottom = region.bottom / th
    }

    /**
     * This runs after the property initializers above it, so a new request starts with the
     * unlinked defaults, and previewMode is false despite its true initializer.
     */
    init {
        unlink()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Request2

        if (region != other.region) return false
        if (previewMode != other.previewMode) return false
        if (cropRect != other.cropRect) return false
        // Sample factors are compared with a 1e-4 tolerance so float rounding does not make equal
        // requests differ. hashCode leaves this value out so equal requests hash the same.
        if (abs(preStepSourceSample - other.preStepSourceSample) > 1e-4f) return false

        return true
    }

    override val width: Int
        get() {
            // The result is rounded to the nearest integer, so a region 101 wide at scale 2
            // reports 51.
            return (region.width() / scale).roundToInt()
        }

    override val height: Int
        get() {
            return (region.height() / scale).roundToInt()
        }

    override fun hashCode(): Int {
        var result = 0

        result = 31 * result + region.hashCode()
        result = 31 * result + cropRect.hashCode()
        result = 31 * result + previewMode.hashCode()

        return result
    }


    /**
     * Clears every field to its default so that a pooled instance carries nothing over from its
     * previous use. The last step recomputes inTextureRegion from the zeroed region.
     */
    override fun unlink() {
        previewMode = false
        sampleScale = 1f
        preStepSourceSample = 1f

        cropRect.reset()
        region.top = 0f
        region.left = 0f
        region.right = 0f
        region.bottom = 0f
        region.keepAspect = false
        // Reset leaves the aspect ratio free (null) rather than zero.
        region.aspectRatio = null
        region.clampToBounds = false
        updateInTextureRegion()
    }


    override fun getNext(): RecyclableNode? {
        return source
    }

    override fun setNext(next: RecyclableNode?) {
        source = next
    }

    override fun getChunkSource(): Request2 {
        return this
    }

    /**
     * Hands this instance back to the shared companion pool.
     */
    override fun recycle() {
        requestPool.recycle(this)
    }

    /**
     * The source model's total scale becomes this request's pre-step sample, and sampleScale is
     * left as it was. inTextureRegion is recomputed from the copied values.
     */
    fun copyFrom(request: RoxLayerModel) {
        region.set(request.chunkData)
        previewMode = request.isReady
        cropRect.set(request.cropRect)
        preStepSourceSample = request.scale
        updateInTextureRegion()
    }

    companion object {
        /**
         * The pool holds up to 1000 requests and creates new ones with the no-argument
         * constructor.
         */
        val requestPool = RequestPool(1000, ::Request2)

        /**
         * Request pool
         */
        class RequestPool(size: Int, creator: () -> Request2) : RecyclerPool<Request2>(size, creator) {
            /**
             * Obtains a new Request2 reusing the params of the given model
             *
             * @param dependOn the model from which the params are reused
             */
            fun obtainFrom(dependOn: RoxLayerModel): Request2 {
                val r = obtain()
                r.copyFrom(dependOn)
                return r
            }
        }

    }
}
